/*
 * Inherits all behaviour from the androidx FileProvider and adds no members of its own.
 */
package com.zensarel;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
