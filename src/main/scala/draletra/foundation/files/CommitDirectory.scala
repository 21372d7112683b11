/*
 * Holds a directory together with a boolean isNew flag.
 */
package draletra.foundation.files

import java.io.File

case class CommitDirectory(directory: File, isNew: Boolean)
