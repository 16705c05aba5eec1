/*
 * Sends the same random payload to the storage bucket several times on a schedule, each time as a
 * media-upload POST under a distinct object name. doMemTask fills the buffer once, and its
 * scheduled task calls upload once per run. Run 0 uses the sender's path and later runs use
 * GcsPathGenerator names. After the last run the task shuts its own pool down and calls the
 * callback.
 */
package com.bratenor.ftp;

import com.bratenor.logger.WfLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Uploads generated data to the storage bucket: a buffer of bufferSize random bytes, held in
 * memory, sent as a new object each time.
 */
public class GcsFileSender
{
	private static final String module = "GcsFileSender";
	private static final String UPLOAD_URL = "https://storage.googleapis.com/upload/storage/v1/b/speedtest-bucket/o?uploadType=media&name=";

	public interface DoneCallback
	{
		void onDone() throws InterruptedException;
	}

	private final String m_path;
	private final int m_bufferSize;
	private final GcsPathGenerator m_pathGenerator;

	public GcsFileSender(String path, int bufferSize, GcsPathGenerator pathGenerator)
	{
		m_path = path;
		m_bufferSize = bufferSize;
		m_pathGenerator = pathGenerator;
	}

	/**
	 * Starts runs uploads, one every periodMillis (a slow one delays the next), on a thread of its
	 * own: the first under the sender's path, the others under new paths. Once all were sent (or
	 * failed) done is called on that thread. Shutting the returned pool down stops the uploads
	 * not started yet, and done is then not called.
	 */
	public ScheduledExecutorService doMemTask(int periodMillis, final int runs, final DoneCallback done)
	{
		// One buffer, filled once, is shared by every run and only read after this point.
		final byte[] buffer = new byte[m_bufferSize];
		new Random().nextBytes(buffer);
		final ScheduledExecutorService pool = Executors.newSingleThreadScheduledExecutor();
		pool.scheduleAtFixedRate(new Runnable()
		{
			// Touched only by the pool's single thread, so it needs no locking.
			private int m_run;

			@Override
			public void run()
			{
				try
				{
					upload(m_run == 0 ? m_path : m_pathGenerator.getPath(), buffer);
				} catch (IOException e)
				{
					// A failed upload is logged and still counts as a run.
					WfLog.Err(module, "upload " + m_run + ": " + e);
				}
				if (++m_run == runs)
				{
					// Shut down before done runs, so no further run is scheduled, whatever done
					// does.
					pool.shutdown();
					try
					{
						done.onDone();
					} catch (InterruptedException e)
					{
						// Restores the interrupt flag that catching the exception cleared.
						Thread.currentThread().interrupt();
					}
				}
			}
		}, 0, periodMillis, TimeUnit.MILLISECONDS);
		return pool;
	}

	private static void upload(String path, byte[] data) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(SpeedTestHosts.url(UPLOAD_URL) + URLEncoder.encode(path, "UTF-8")).openConnection();
		try
		{
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			// A fixed length lets the body stream out without being buffered whole.
			conn.setFixedLengthStreamingMode(data.length);
			try (OutputStream out = conn.getOutputStream())
			{
				out.write(data);
			}
			int code = conn.getResponseCode();
			// Any 2xx passes: 201 gives 2 and passes, 404 gives 4 and throws.
			if (code / 100 != 2)
			{
				throw new IOException("HTTP " + code);
			}
		} finally
		{
			// Runs on success and on failure alike.
			conn.disconnect();
		}
	}
}
