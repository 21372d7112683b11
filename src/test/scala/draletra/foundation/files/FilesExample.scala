package draletra.foundation.files

import java.io.File
import java.nio.file.Files

object FilesExample extends FileSystemProviderBase {
  def main(args: Array[String]): Unit = args.toList match {
    case List("list", dir) =>
      listFiles(new File(dir)).foreach(println)
    case List("random-file", text) =>
      val file = withRandomFile { file =>
        Files.write(file.toPath, text.getBytes)
        println(s"$file: ${new String(Files.readAllBytes(file.toPath))}")
        file
      }
      println(s"$file exists: ${file.exists}")
    case List("remove-tree", path) =>
      println(removeTree(new File(path)))
      println(s"$path exists: ${new File(path).exists}")
    case "remove" :: dirs if dirs.nonEmpty =>
      removeDirectories(dirs.map(new File(_)))
      dirs.foreach(dir => println(s"$dir exists: ${new File(dir).exists}"))
    case _ =>
      println("usage: list DIR | random-file TEXT | remove-tree PATH | remove DIR...")
  }
}
