/*
 * Provides temporary files and directories, recursive file listing and tree deletion. listFiles
 * walks a directory through fetchFiles, pruning directories that hold an entry accepted by the
 * ignore filter. removeDirectories first renames each existing directory out of place, then
 * deletes the renamed trees with removeTree, logging instead of throwing on failure. The companion
 * object is a shared default instance, used by removeDirectories for its temp directory and
 * deletion.
 */
package draletra.foundation.files

import draletra.foundation.utils.Logger

import scala.collection.JavaConverters._
import scala.util.Try
import scala.util.control.NonFatal
import java.io.File
import java.nio.file._
import java.util.Comparator

trait FileSystemProviderBase extends Logger {

  private[files] def randomTempDirectory() = Files.createTempDirectory("draletra-tmp-").toFile

  /** Creates a new random temporary file.
    * Removes the file after the block returns or throws.
    * Any exception is propagated.
    */
  def withRandomFile[A](block: File => A): A = {
    val randomFile = Files.createTempFile("draletra-", "").toFile
    try block(randomFile)
    finally removeTree(randomFile)
  }

  /**
   * Shared filter instances reused as defaults by every listFiles call.
   */
  private val defaultIgnoreDirectoryFilter = new IgnoreDirectoryFilter
  private val defaultSymlinkFilter = new SymlinkFilter()

  protected[files] def listFiles(
      dir: File,
      ignoreDirectoryFilter: IgnoreDirectoryFilter = defaultIgnoreDirectoryFilter,
      symlinkFilter: SymlinkFilter = defaultSymlinkFilter): Seq[String] = {

    val files: Array[File] = fetchFiles(dir, ignoreDirectoryFilter, symlinkFilter)
    // Yields paths relative to dir, e.g. /data holding /data/x/y.txt gives "x/y.txt"; if dir is
    // itself a file, its absolute path comes back unchanged.
    files.map(file => file.getAbsolutePath.stripPrefix(s"${dir.getAbsolutePath}/")).toIndexedSeq
  }

  // Recursively collects the files below `file`, skipping directories that have entries accepted by the ignore filter
  private def fetchFiles(
      file: File,
      ignoreDirectoryFilter: IgnoreDirectoryFilter,
      symlinkFilter: SymlinkFilter): Array[File] = {
    file match {
      // Must stay ahead of the plain directory case, so an ignored directory contributes nothing,
      // not even its subdirectories.
      case dir if dir.isDirectory && dir.list(ignoreDirectoryFilter).nonEmpty =>
        Array.empty[File]
      case dir if dir.isDirectory =>
        dir.listFiles(symlinkFilter).flatMap(fetchFiles(_, ignoreDirectoryFilter, symlinkFilter))
      case f =>
        Array(f)
    }
  }

  protected[files] def removeTree(file: File): Try[Unit] = {
    Try {
      val rootPath = Paths.get(file.getAbsolutePath)
      val paths = Files.walk(rootPath)
      try {
        // Reverse ordering puts each child ahead of its parent, e.g. /r/a/b, then /r/a, then /r,
        // so directories are empty when deleted; a false result from delete is ignored, while
        // exceptions such as a missing root become a Failure.
        paths
          .sorted(Comparator.reverseOrder())
          .iterator()
          .asScala
          .map(_.toFile)
          .foreach(_.delete())
      } finally paths.close()
    }
  }

  protected def onSameFilesystem(path1: Path, path2: Path): Boolean = {
    path1.getFileSystem.equals(path2.getFileSystem)
  }

  protected def atomicMove(source: Path, destination: Path): Path = {
    // REPLACE_EXISTING lets the move overwrite the empty directory just created as its
    // destination.
    Files.move(source, destination, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING)
  }

  def removeDirectories(dirs: Seq[File]): Unit = {
    try {
      val pathsToRemove =
        dirs.collect {
          case file if file.exists =>
            // The new temp directory only reserves a destination name; renaming there first takes
            // the directory off its old path before deletion.
            val newPath = FileSystemProviderBase.randomTempDirectory()
            val dirPath = Paths.get(file.getAbsolutePath)
            val destPath = Paths.get(newPath.getAbsolutePath)

            if (onSameFilesystem(dirPath, destPath)) {
              try {
                atomicMove(dirPath, destPath)
                destPath
              } catch {
                // Without atomic rename, fall back to a random sibling name and delete the now
                // unused temp directory.
                case _: AtomicMoveNotSupportedException =>
                  val dest = dirPath.resolveSibling(java.util.UUID.randomUUID.toString)
                  Files.move(dirPath, dest)
                  newPath.delete()
                  dest
              }
            } else {
              val dest = dirPath.resolveSibling(java.util.UUID.randomUUID.toString)
              Files.move(dirPath, dest)
              newPath.delete()
              dest
            }
        }.distinct

      // Each path is deleted independently; a failure is logged and the remaining paths are still
      // processed.
      pathsToRemove.foreach { path =>
        FileSystemProviderBase.removeTree(path.toFile) match {
          case scala.util.Failure(error) =>
            logger.error("Error executing command: {}", error)
          case _ =>
            ()
        }
      }
    } catch {
      case NonFatal(e) =>
        logger.error("Exception", e)
    }
  }
}

object FileSystemProviderBase extends FileSystemProviderBase
