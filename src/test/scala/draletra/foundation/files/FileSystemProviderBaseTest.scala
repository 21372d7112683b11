package draletra.foundation.files

import java.io.File
import java.nio.file.{Files, Path}

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class FileSystemProviderBaseTest {
  private val provider = FileSystemProviderBase

  private def write(root: Path, relative: String): Path = {
    val file = root.resolve(relative)
    Files.createDirectories(file.getParent)
    Files.write(file, relative.getBytes)
  }

  @Test def withRandomFileHandsAWritableFileAndRemovesIt(): Unit = {
    var seen: File = null
    val result = provider.withRandomFile { file =>
      seen = file
      assertTrue(file.isFile)
      Files.write(file.toPath, "text".getBytes)
      new String(Files.readAllBytes(file.toPath))
    }
    assertEquals("text", result)
    assertFalse(seen.exists)
  }

  @Test def listFilesSkipsIgnoredDirectoriesAndSymlinks(@TempDir root: Path): Unit = {
    write(root, "a.txt")
    write(root, "src/main/A.scala")
    write(root, "src/ignored/.draletraignore")
    write(root, "src/ignored/b.txt")
    Files.createSymbolicLink(root.resolve("file-link"), root.resolve("a.txt"))
    Files.createSymbolicLink(root.resolve("dir-link"), root.resolve("src/main"))

    assertEquals(Seq("a.txt", "src/main/A.scala"), provider.listFiles(root.toFile).sorted)
  }

  @Test def removeTreeDeletesATreeAndFailsOnAMissingPath(@TempDir root: Path): Unit = {
    write(root, "tree/a/b/c.txt")
    val tree = root.resolve("tree").toFile

    assertTrue(provider.removeTree(tree).isSuccess)
    assertFalse(tree.exists)
    assertTrue(provider.removeTree(tree).isFailure)
  }

  @Test def removeDirectoriesRemovesEveryExistingDirectory(@TempDir root: Path): Unit = {
    val dirs = Seq("a", "b").map(name => write(root, s"$name/f.txt").getParent.toFile)

    provider.removeDirectories(dirs :+ root.resolve("missing").toFile)
    assertTrue(dirs.forall(!_.exists))
  }
}
