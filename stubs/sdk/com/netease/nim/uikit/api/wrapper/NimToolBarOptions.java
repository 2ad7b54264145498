package com.netease.nim.uikit.api.wrapper;

import com.netease.nim.uikit.common.activity.ToolBarOptions;

/** Stand-in for the NIM UI kit's NimToolBarOptions (not served by any registry): the kit's default toolbar options (with a back navigation). */
public class NimToolBarOptions extends ToolBarOptions {
}
