/*
 * Adds nothing to the androidx FileProvider; all content URI behavior is inherited.
 */
package com.renmenex.blob.Other;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
