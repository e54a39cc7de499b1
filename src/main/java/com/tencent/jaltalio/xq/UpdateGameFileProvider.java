/*
 * A FileProvider subclass that adds nothing; all its behaviour comes from FileProvider.
 */
package com.tencent.jaltalio.xq;

import androidx.core.content.FileProvider;

public class UpdateGameFileProvider extends FileProvider {
}
