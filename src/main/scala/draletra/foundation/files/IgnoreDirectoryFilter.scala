package draletra.foundation.files

import java.io.{File, FilenameFilter}

/** Accepts the marker entry that makes listFiles leave its directory out. */
class IgnoreDirectoryFilter extends FilenameFilter {
  override def accept(dir: File, name: String): Boolean = name == ".draletraignore"
}
