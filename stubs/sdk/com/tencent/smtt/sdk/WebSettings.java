package com.tencent.smtt.sdk;

/**
 * Stand-in for the X5 web view SDK's WebSettings (not served by any registry): a platform
 * WebSettings that forwards every setting to the settings of the platform web view it belongs to
 * (X5-only settings such as the app cache fall to the platform's own handling of them).
 */
@SuppressWarnings("deprecation")
public class WebSettings extends android.webkit.WebSettings {

    /**
     * Every setting goes to this platform WebSettings, whereas the X5 SDK's class applies settings
     * to its own X5 engine when that engine is loaded and uses the system web view's settings only
     * when it is not.
     */
    private final android.webkit.WebSettings p;

    WebSettings(android.webkit.WebSettings platform) {
        p = platform;
    }

    public void setNavDump(boolean v) { p.setNavDump(v); }
    public boolean getNavDump() { return p.getNavDump(); }
    public void setSupportZoom(boolean v) { p.setSupportZoom(v); }
    public boolean supportZoom() { return p.supportZoom(); }
    public void setMediaPlaybackRequiresUserGesture(boolean v) { p.setMediaPlaybackRequiresUserGesture(v); }
    public boolean getMediaPlaybackRequiresUserGesture() { return p.getMediaPlaybackRequiresUserGesture(); }
    public void setBuiltInZoomControls(boolean v) { p.setBuiltInZoomControls(v); }
    public boolean getBuiltInZoomControls() { return p.getBuiltInZoomControls(); }
    public void setDisplayZoomControls(boolean v) { p.setDisplayZoomControls(v); }
    public boolean getDisplayZoomControls() { return p.getDisplayZoomControls(); }
    public void setAllowFileAccess(boolean v) { p.setAllowFileAccess(v); }
    public boolean getAllowFileAccess() { return p.getAllowFileAccess(); }
    public void setAllowContentAccess(boolean v) { p.setAllowContentAccess(v); }
    public boolean getAllowContentAccess() { return p.getAllowContentAccess(); }
    public void setLoadWithOverviewMode(boolean v) { p.setLoadWithOverviewMode(v); }
    public boolean getLoadWithOverviewMode() { return p.getLoadWithOverviewMode(); }
    public void setEnableSmoothTransition(boolean v) { p.setEnableSmoothTransition(v); }
    public boolean enableSmoothTransition() { return p.enableSmoothTransition(); }
    public void setUseWebViewBackgroundForOverscrollBackground(boolean v) { p.setUseWebViewBackgroundForOverscrollBackground(v); }
    public boolean getUseWebViewBackgroundForOverscrollBackground() { return p.getUseWebViewBackgroundForOverscrollBackground(); }
    public void setSaveFormData(boolean v) { p.setSaveFormData(v); }
    public boolean getSaveFormData() { return p.getSaveFormData(); }
    public void setSavePassword(boolean v) { p.setSavePassword(v); }
    public boolean getSavePassword() { return p.getSavePassword(); }
    public void setTextZoom(int v) { p.setTextZoom(v); }
    public int getTextZoom() { return p.getTextZoom(); }
    public void setAcceptThirdPartyCookies(boolean v) { p.setAcceptThirdPartyCookies(v); }
    public boolean getAcceptThirdPartyCookies() { return p.getAcceptThirdPartyCookies(); }
    public void setDefaultZoom(ZoomDensity v) { p.setDefaultZoom(v); }
    public ZoomDensity getDefaultZoom() { return p.getDefaultZoom(); }
    public void setLightTouchEnabled(boolean v) { p.setLightTouchEnabled(v); }
    public boolean getLightTouchEnabled() { return p.getLightTouchEnabled(); }
    public void setUserAgent(int v) { p.setUserAgent(v); }
    public int getUserAgent() { return p.getUserAgent(); }
    public void setUseWideViewPort(boolean v) { p.setUseWideViewPort(v); }
    public boolean getUseWideViewPort() { return p.getUseWideViewPort(); }
    public void setSupportMultipleWindows(boolean v) { p.setSupportMultipleWindows(v); }
    public boolean supportMultipleWindows() { return p.supportMultipleWindows(); }
    public void setLayoutAlgorithm(LayoutAlgorithm v) { p.setLayoutAlgorithm(v); }
    public LayoutAlgorithm getLayoutAlgorithm() { return p.getLayoutAlgorithm(); }
    public void setStandardFontFamily(String v) { p.setStandardFontFamily(v); }
    public String getStandardFontFamily() { return p.getStandardFontFamily(); }
    public void setFixedFontFamily(String v) { p.setFixedFontFamily(v); }
    public String getFixedFontFamily() { return p.getFixedFontFamily(); }
    public void setSansSerifFontFamily(String v) { p.setSansSerifFontFamily(v); }
    public String getSansSerifFontFamily() { return p.getSansSerifFontFamily(); }
    public void setSerifFontFamily(String v) { p.setSerifFontFamily(v); }
    public String getSerifFontFamily() { return p.getSerifFontFamily(); }
    public void setCursiveFontFamily(String v) { p.setCursiveFontFamily(v); }
    public String getCursiveFontFamily() { return p.getCursiveFontFamily(); }
    public void setFantasyFontFamily(String v) { p.setFantasyFontFamily(v); }
    public String getFantasyFontFamily() { return p.getFantasyFontFamily(); }
    public void setMinimumFontSize(int v) { p.setMinimumFontSize(v); }
    public int getMinimumFontSize() { return p.getMinimumFontSize(); }
    public void setMinimumLogicalFontSize(int v) { p.setMinimumLogicalFontSize(v); }
    public int getMinimumLogicalFontSize() { return p.getMinimumLogicalFontSize(); }
    public void setDefaultFontSize(int v) { p.setDefaultFontSize(v); }
    public int getDefaultFontSize() { return p.getDefaultFontSize(); }
    public void setDefaultFixedFontSize(int v) { p.setDefaultFixedFontSize(v); }
    public int getDefaultFixedFontSize() { return p.getDefaultFixedFontSize(); }
    public void setLoadsImagesAutomatically(boolean v) { p.setLoadsImagesAutomatically(v); }
    public boolean getLoadsImagesAutomatically() { return p.getLoadsImagesAutomatically(); }
    public void setBlockNetworkImage(boolean v) { p.setBlockNetworkImage(v); }
    public boolean getBlockNetworkImage() { return p.getBlockNetworkImage(); }
    public void setBlockNetworkLoads(boolean v) { p.setBlockNetworkLoads(v); }
    public boolean getBlockNetworkLoads() { return p.getBlockNetworkLoads(); }
    public void setJavaScriptEnabled(boolean v) { p.setJavaScriptEnabled(v); }
    public void setAllowUniversalAccessFromFileURLs(boolean v) { p.setAllowUniversalAccessFromFileURLs(v); }
    public void setAllowFileAccessFromFileURLs(boolean v) { p.setAllowFileAccessFromFileURLs(v); }
    public void setPluginsEnabled(boolean v) { p.setPluginsEnabled(v); }
    public void setPluginState(PluginState v) { p.setPluginState(v); }
    public void setDatabasePath(String v) { p.setDatabasePath(v); }
    public void setGeolocationDatabasePath(String v) { p.setGeolocationDatabasePath(v); }
    public void setDatabaseEnabled(boolean v) { p.setDatabaseEnabled(v); }
    public void setDomStorageEnabled(boolean v) { p.setDomStorageEnabled(v); }
    public boolean getDomStorageEnabled() { return p.getDomStorageEnabled(); }
    public String getDatabasePath() { return p.getDatabasePath(); }
    public boolean getDatabaseEnabled() { return p.getDatabaseEnabled(); }
    public void setGeolocationEnabled(boolean v) { p.setGeolocationEnabled(v); }
    public boolean getJavaScriptEnabled() { return p.getJavaScriptEnabled(); }
    public boolean getAllowUniversalAccessFromFileURLs() { return p.getAllowUniversalAccessFromFileURLs(); }
    public boolean getAllowFileAccessFromFileURLs() { return p.getAllowFileAccessFromFileURLs(); }
    public boolean getPluginsEnabled() { return p.getPluginsEnabled(); }
    public PluginState getPluginState() { return p.getPluginState(); }
    public void setJavaScriptCanOpenWindowsAutomatically(boolean v) { p.setJavaScriptCanOpenWindowsAutomatically(v); }
    public boolean getJavaScriptCanOpenWindowsAutomatically() { return p.getJavaScriptCanOpenWindowsAutomatically(); }
    public void setDefaultTextEncodingName(String v) { p.setDefaultTextEncodingName(v); }
    public String getDefaultTextEncodingName() { return p.getDefaultTextEncodingName(); }
    public void setUserAgentString(String v) { p.setUserAgentString(v); }
    public String getUserAgentString() { return p.getUserAgentString(); }
    public void setNeedInitialFocus(boolean v) { p.setNeedInitialFocus(v); }
    public void setRenderPriority(RenderPriority v) { p.setRenderPriority(v); }
    public void setCacheMode(int v) { p.setCacheMode(v); }
    public int getCacheMode() { return p.getCacheMode(); }
    public void setMixedContentMode(int v) { p.setMixedContentMode(v); }
    public int getMixedContentMode() { return p.getMixedContentMode(); }
    public void setVideoOverlayForEmbeddedEncryptedVideoEnabled(boolean v) { p.setVideoOverlayForEmbeddedEncryptedVideoEnabled(v); }
    public boolean getVideoOverlayForEmbeddedEncryptedVideoEnabled() { return p.getVideoOverlayForEmbeddedEncryptedVideoEnabled(); }
    public void setOffscreenPreRaster(boolean v) { p.setOffscreenPreRaster(v); }
    public boolean getOffscreenPreRaster() { return p.getOffscreenPreRaster(); }
    public void setSafeBrowsingEnabled(boolean v) { p.setSafeBrowsingEnabled(v); }
    public boolean getSafeBrowsingEnabled() { return p.getSafeBrowsingEnabled(); }
    public void setDisabledActionModeMenuItems(int v) { p.setDisabledActionModeMenuItems(v); }
    public int getDisabledActionModeMenuItems() { return p.getDisabledActionModeMenuItems(); }
}
