/*
 * Subclasses the AndroidX FileProvider without adding or overriding any behavior.
 */
package com.cydalio.erp.hdsh.erp.fileprovider;

import androidx.core.content.FileProvider;

public class ErpFileProvider extends FileProvider {



}
