package mao.filebrowses.providers;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.util.FileTypes;

import org.tallafen.path.FileEntryFactory;
import org.tallafen.path.IoUtils;
import org.tallafen.path.VfsPath;

public class VirtualFileProvider extends ContentProvider
{
	/**
	 * Columns returned by query when the caller passes a null projection.
	 */
	private static final String[] defaultProjection = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};

	public static Uri buildUri(String authority, VfsPath virtualFile)
	{
		// Passing "/" as an allowed character keeps path separators literal while escaping the
		// rest; for example "/a b/c#d" becomes "/a%20b/c%23d", which fileFromUri decodes back.
		String path = Uri.encode(virtualFile.buildPath(), "/");
		return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority).encodedPath(path).build();
	}

	private static VfsPath fileFromUri(Uri uri)
	{
		// Decoding the raw encoded path mirrors the encoding in buildUri, so the string given to
		// fromPath is the same one buildPath produced.
		String path = Uri.decode(uri.getEncodedPath());
		return FileEntryFactory.fromPath(path);
	}

	/**
	 * Runs on the background task that openFile starts in "w" mode, where pfd is the pipe's read
	 * end; closing the stream after the copy also closes pfd. The other parameters only match the
	 * PipeDataWriter shape.
	 */
	private static void writeToFile(ParcelFileDescriptor pfd, Uri originalUri, String mimeType, Bundle opts, VfsPath virtualFile)
	{
		try(ParcelFileDescriptor.AutoCloseInputStream in = new ParcelFileDescriptor.AutoCloseInputStream(pfd);
			OutputStream out = virtualFile.openOutputStream())
		{
			IoUtils.copy(in, out);
		}
		catch(IOException e)
		{
			// copy failures are ignored
		}
	}

	/**
	 * Runs as openPipeHelper's writer in "r" mode, where pfd is the pipe's write end; closing the
	 * AutoCloseOutputStream tells the reader that the data has ended.
	 */
	private static void readFromFile(ParcelFileDescriptor pfd, Uri originalUri, String mimeType, Bundle opts, VfsPath virtualFile)
	{
		try(InputStream is = virtualFile.openInputStream();
			OutputStream os = new ParcelFileDescriptor.AutoCloseOutputStream(pfd))
		{
			IoUtils.copy(is, os);
		}
		catch (IOException e)
		{
			// copy failures are ignored
		}
	}

	@Override public boolean onCreate()
	{
		return true;
	}

	@Override public void attachInfo(Context context, ProviderInfo info)
	{
		super.attachInfo(context, info);
		// attachInfo runs when the system registers the provider, so a manifest entry that breaks
		// either rule makes startup throw instead of serving files.
		if(info.exported)
		{
			throw new SecurityException("Provider must not be exported");
		}
		if(!info.grantUriPermissions)
		{
			throw new SecurityException("Provider must grant uri permissions");
		}
	}

	/**
	 * Deletes the file; returns 1 when it was deleted and 0 otherwise.
	 */
	@Override public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		VfsPath virtualFile = fileFromUri(uri);
		// The selection arguments are ignored; the URI alone names the file.
		if(virtualFile.delete())
		{
			return 1;
		}
		return 0;
	}

	@Override
	public String getType(Uri uri)
	{
		VfsPath virtualFile = fileFromUri(uri);

		// lastIndexOf takes the final extension, so "a.tar.gz" looks up "gz"; a name without a
		// dot, or an unknown extension, falls through to the generic binary type.
		int dot = virtualFile.name.lastIndexOf('.');
		if(dot >= 0)
		{
			String type = FileTypes.getMimeTypeFromExtension(virtualFile.name.substring(dot + 1));
			if(type != null)
			{
				return type;
			}
		}
		return "application/octet-stream";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		throw new UnsupportedOperationException("No external inserts");
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
	{
		VfsPath file = fileFromUri(uri);

		PipeDataWriter<VfsPath> writer;
		// Only the exact strings "r" and "w" are accepted; modes such as "rw" or "wt" reach the
		// final branch and throw FileNotFoundException.
		if(mode.equals("r"))
		{
			writer = (pfd, originalUri, mimeType, opts, virtualFile) -> readFromFile(pfd, originalUri, mimeType, opts, virtualFile);
		}
		else if(mode.equals("w"))
		{
			writer = (pfd, originalUri, mimeType, opts, virtualFile) -> writeToFile(pfd, originalUri, mimeType, opts, virtualFile);
			// The reverse of openPipeHelper: the caller gets the write end, and the writer reads the
			// read end into the file on a background thread.
			try
			{
				// createPipe returns the read end at index 0 and the write end at index 1.
				ParcelFileDescriptor[] fds = ParcelFileDescriptor.createPipe();
				new AsyncTask<Object, Object, Object>()
				{
					@Override protected Object doInBackground(Object... params)
					{
						// The empty MIME type and null options are passed because writeToFile does
						// not use them.
						writer.writeDataToPipe(fds[0], uri, "", null, file);
						return null;
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) null);
				// Returns at once while the copy runs in the background; the file receives data
				// until the caller closes this write end.
				return fds[1];
			}
			catch(IOException e)
			{
				throw new FileNotFoundException("failure making pipe");
			}
		}
		else
		{
			throw new FileNotFoundException("Do not support mode " + mode);
		}
		// Reached only in "r" mode, since the "w" branch returns and the other branch throws.
		return openPipeHelper(uri, "", null, file, writer);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		VfsPath file = fileFromUri(uri);

		if(projection == null)
		{
			projection = defaultProjection;
		}
		// The arrays are sized for the whole projection, but unknown column names are skipped, so
		// i counts only the columns that are kept.
		String[] cols = new String[projection.length];
		Object[] values = new Object[projection.length];
		int i = 0;
		for(String col : projection)
		{
			if(OpenableColumns.DISPLAY_NAME.equals(col))
			{
				cols[i] = OpenableColumns.DISPLAY_NAME;
				values[i++] = file.name;
			}
			else if(OpenableColumns.SIZE.equals(col))
			{
				cols[i] = OpenableColumns.SIZE;
				// The size is always reported as 0, whatever the file holds.
				values[i++] = 0;
			}
		}
		// Trims to the kept columns; for example, the projection {DISPLAY_NAME, "_id"} yields a
		// single column holding the name.
		String[] columns = new String[i];
		System.arraycopy(cols, 0, columns, 0, i);
		Object[] data = new Object[i];
		System.arraycopy(values, 0, data, 0, i);
		// The cursor always holds exactly one row, describing the file named by the URI.
		MatrixCursor cursor = new MatrixCursor(columns, 1);
		cursor.addRow(data);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		throw new UnsupportedOperationException("No external updates");
	}
}
