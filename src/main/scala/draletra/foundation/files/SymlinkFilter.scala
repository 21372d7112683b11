package draletra.foundation.files

import java.io.{File, FileFilter}
import java.nio.file.Files

/** Accepts every entry that is not a symbolic link. */
class SymlinkFilter extends FileFilter {
  override def accept(file: File): Boolean = !Files.isSymbolicLink(file.toPath)
}
