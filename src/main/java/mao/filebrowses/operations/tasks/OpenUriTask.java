/*
 * Mounts the resource named by uri into the shared archive tree, choosing the backend from the
 * scheme. Zip and rar files are opened as archives at a new unique child of the tree, while sftp
 * and http or https connections are mounted at file itself. Each case first checks whether file is
 * already in the tree and does nothing if so. A missing scheme, or one not listed, also does
 * nothing.
 */
package mao.filebrowses.operations.tasks;

import android.net.Uri;

import java.io.IOException;
import java.util.Set;

import mao.archive.fs.RarFileProvider;
import mao.archive.fs.SftpFileSystem;
import mao.archive.fs.ZipFileProvider;
import mao.archive.tree.ArchiveTree;
import mao.archive.webdav.WebDavFileStore;
import mao.filebrowses.operations.Operation;
import mao.filebrowses.operations.OperationType;
import org.tallafen.path.TempFileFactory;
import org.tallafen.path.VfsPath;

/**
 * 打开 ZIP、RAR、SFTP、WEBDAV
 */
public final class OpenUriTask extends Operation<OpenUriTask> {
	public final VfsPath file;
	private Uri uri;

	public OpenUriTask(VfsPath file, Uri uri) {
		this.file = file;
		this.uri = uri;
	}

	@Override
	public final void doInBackground() throws IOException {
		final ArchiveTree tree;
		VfsPath node;
		String scheme = uri.getScheme();
		if (scheme == null) {
			return;
		}
		switch (scheme) {
			case "zip": {
				tree = ArchiveTree.getInstance();
				node = file;
				PasswordPrompt prompt = new PasswordPrompt();
				if (!tree.contains(node)) {
					VfsPath mountPoint = tree.createUniqueChild(node.name);
					TempFileFactory factory = tree.backend.newTempFileFactory(node.name);
					// Zip entry names are read as UTF-8, and the archive is read-only when the
					// file is.
					ZipFileProvider provider = new ZipFileProvider(node.toFile(), "UTF-8", factory, node.isReadOnly(), prompt);
					tree.openArchive(provider, mountPoint, node);
				}
				break;
			}
			case "rar": {
				tree = ArchiveTree.getInstance();
				node = file;
				PasswordPrompt prompt = new PasswordPrompt();
				if (!tree.contains(node)) {
					VfsPath mountPoint = tree.createUniqueChild(node.name);
					TempFileFactory factory = tree.backend.newTempFileFactory(node.name);
					RarFileProvider provider = new RarFileProvider(node.toFile(), factory, prompt);
					tree.openArchive(provider, mountPoint, node);
				}
				break;
			}
			case "sftp": {
				tree = ArchiveTree.getInstance();
				node = file;
				if (!tree.contains(node)) {
					// Credentials and connection options travel as query parameters of the URI.
					String username = uri.getQueryParameter("username");
					String password = uri.getQueryParameter("password");
					int port = uri.getPort();
					// Uri.getPort returns -1 when the URI names no port, so the standard SSH port
					// 22 is used instead.
					if (port == -1) {
						port = 22;
					}
					Set<String> names = uri.getQueryParameterNames();
					String privateKey = names.contains("privateKey") ? uri.getQueryParameter("privateKey"): null;
					String passphrase = names.contains("passphrase") ? uri.getQueryParameter("passphrase") : null;
					// Compression is on when the parameter is present with any value except "0",
					// e.g. compression=1, or an empty value.
					boolean compression = names.contains("compression") && !"0".equals(uri.getQueryParameter("compression"));
					String host = uri.getHost();
					SftpFileSystem fileSystem = new SftpFileSystem(username, host, port, password, privateKey, passphrase,
							"UTF-8", uri.getPath(), compression);
					tree.openArchive(fileSystem, node, node);
				}
				break;
			}
			case "http":
			case "https": {
				tree = ArchiveTree.getInstance();
				node = file;
				if (!tree.contains(node)) {
					String username = uri.getQueryParameter("username");
					String password = uri.getQueryParameter("password");
					// The base URL keeps the scheme, authority and path but drops the query, so
					// the credentials reach the store only as separate arguments.
					Uri baseUri = new Uri.Builder()
							.scheme(uri.getScheme())
							.encodedAuthority(uri.getEncodedAuthority())
							.path(uri.getPath())
							.build();
					TempFileFactory factory = tree.backend.newTempFileFactory(node.name);
					WebDavFileStore store = new WebDavFileStore(baseUri.toString(), username, password, factory);
					tree.openArchive(store, node, node);
				}
				break;
			}
		}
	}

	@Override
	public final void cancel() {
	}

	@Override
	public final int getType() {
		return OperationType.OPEN_URI;
	}
}
