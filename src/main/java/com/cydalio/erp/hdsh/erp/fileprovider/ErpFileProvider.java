package com.cydalio.erp.hdsh.erp.fileprovider;

import androidx.core.content.FileProvider;

/**
 * Adds nothing to FileProvider, so all provider behavior comes from the library class.
 */
public class ErpFileProvider extends FileProvider {



}
