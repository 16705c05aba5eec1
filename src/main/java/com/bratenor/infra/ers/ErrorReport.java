/*
 * Records one kind of crash as a GZIP file in an errors folder, identified by a Long built from
 * the throwable's type and its stack frames down to the first com.bratenor frame. The file name
 * carries the id and the reported and unreported counts, so the counts live only in the name.
 * increaseUnreportedCount and resetUnreportedCount rename the file, load rebuilds a report from a
 * name, and every read or write locates the file through the current counts. save writes caller
 * data followed by filtered logcat, on the caller's thread or the pool, and loadMsg reads it back
 * for toString.
 */
package com.bratenor.infra.ers;

import android.text.TextUtils;
import android.util.Log;

import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.ext.util.infra.WeFiUtilExt;
import com.bratenor.infra.LogCatReader;
import com.bratenor.infra.WeFiOutputStreamWriter;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ErrorReport implements IErrorReport
{
    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.ErrorsReport);

    /**
     * Joins the name parts, so id 77 with 2 reported and 3 unreported gives 77.2.3.crash.
     */
    private static final char FILE_NAME_SEPARATOR = '.';
    private File m_errorsFolder;
    /**
     * Boxed id, and the sole basis of equals and hashCode.
     */
    private Long m_uniqueId;
    private int m_unreportedCount;
    private int m_reportedCount;
    private StringBuilder m_additionalData;

    /**
     * A new report counts its triggering throwable as one unreported occurrence; nothing is
     * written until save.
     */
    public ErrorReport(Throwable e)
    {
        m_unreportedCount = 1;
        m_reportedCount = 0;
        errorUniqueId(e);
    }

    private ErrorReport()
    {
    }

    /**
     * Rebuilds a report from a file written by save, taking the folder from the file's parent and
     * the id and counts from its name. Returns null when the file is null or missing, and
     * exceptions while parsing are logged rather than thrown.
     */
    public static ErrorReport load(File error)
    {
        ErrorReport retVal = null;
        try
        {
            if (error != null && error.exists())
            {
                retVal = new ErrorReport();
                retVal.m_errorsFolder = error.getParentFile();
                retVal.extractData(error);
            }
        } catch (Throwable e)
        {
            LOG.e("Error loading error: ", error, " Error: ", e);
        }
        return retVal;
    }

    /**
     * Builds the signature text. Example: "java.lang.IllegalStateException: bad 42\n\tat
     * android.os.Foo\n\tat com.bratenor.A.b\n\tat com.bratenor.C.d" gives
     * "java.lang.IllegalStateException:\n\tat android.os.Foo\n\tat com.bratenor.A.b\n".
     */
    public static StringBuilder getUniqueStringForError(Throwable e)
    {
        //take class name, function name and first WeFi code place
        String stackTrace = Log.getStackTraceString(e);
        // When the first colon comes before the first newline, the header is the exception class
        // without its message; otherwise the whole first line is taken. For
        // "java.lang.NullPointerException\n\tat a.B.c(B.java:5)" the first colon is inside the
        // frame, so the header is "java.lang.NullPointerException:".
        String[] exceptionTextSplit = (stackTrace.indexOf(":") < stackTrace.indexOf("\n")) ? stackTrace.split(":", 2) : stackTrace.split("\n", 2);
        StringBuilder uniqueStr = new StringBuilder(exceptionTextSplit[0]).append(":");
        // Limit 0 drops trailing empty strings; any blank entries that remain are skipped below.
        String[] parts = stackTrace.split("\n", 0);
        uniqueStr.append("\n");
        // the first line is already represented by the header above
        parts[0] = "";
        boolean wefiCodeFound = false;

        // Frames are kept up to and including the first com.bratenor frame, so frames below it do not
        // affect the id. Without any com.bratenor frame, every frame is used.
        for (String part : parts )
        {
            if (!TextUtils.isEmpty(part))
            {
                if (wefiCodeFound)
                {
                    break;
                }
                uniqueStr.append(part).append("\n");
                if (part.startsWith("\tat com.bratenor"))
                {
                    wefiCodeFound = true;
                }
            }
        }

        return uniqueStr;
    }

    private void errorUniqueId(Throwable throwable)
    {
        StringBuilder uniqueStr = getUniqueStringForError(throwable);
        // The id depends only on this signature, so throwables with different messages but the
        // same header and frames share one file.
        m_uniqueId = WeFiUtilExt.createUniqueId(uniqueStr.toString());
    }

    @Override
    public String toString()
    {
        String msg = loadMsg();
        return "UniqueId: " + m_uniqueId + "\r\nReported: " + m_reportedCount + ", Unreported: " + m_unreportedCount + "\r\n" + msg;
    }

    // hashcode and equals should be consistent
    @Override
    public boolean equals(Object o)
    {
    	// Counts and folder are ignored, so a loaded report equals a new one for the same
    	// signature.
    	if (o==null)
    		return false;
    	
		if (o.getClass() != this.getClass())
			return false;
		
        ErrorReport other = ((ErrorReport) o);
        return this.m_uniqueId.equals(other.getUniqueId());
    }

    @Override
    public int hashCode()
    {
        return this.m_uniqueId.hashCode();
    }

    /**
     * The path follows the current counts, so setReportedCount and setUnReportedCount change which
     * file is read or written without renaming anything. increaseUnreportedCount and
     * resetUnreportedCount rename the file to keep name and counts in step.
     */
    private File getErrorFile()
    {
        return new File(m_errorsFolder, getFileName(this.m_uniqueId, this.m_reportedCount, this.m_unreportedCount));
    }

    /**
     * The runnable reads m_additionalData, m_errorsFolder and the counts when it runs, not when it
     * is built. With block false, these must stay unchanged until the pooled run ends. Exceptions
     * while starting the work are logged.
     */
    public void save(File errorsFolder, boolean block, StringBuilder additionalData)
    {
        try
        {
            LOG.d("CrashReport: Start save crash info");
            this.m_additionalData = additionalData;
            this.m_errorsFolder = errorsFolder;
            ErrorReportRunnable reportRunnable = new ErrorReportRunnable();
            if (block)
            {
                reportRunnable.onRun();
            } else
            {
                reportRunnable.submitOnThreadPool();
            }
            LOG.d("CrashReport: Finish save crash info");
        } catch (Exception e)
        {
            LOG.e(Log.getStackTraceString(e));
        }
    }

    private class ErrorReportRunnable extends WeFiRunnable
    {
        ErrorReportRunnable()
        {
            super(PoolExecutor.LOW_PRIORITY, "ErrorReportRunnable");
        }

        @Override
        public void onRun() throws Exception
        {
            OutputStreamWriter zipStream = null;
            try
            {
                File crashFile = getErrorFile();
                if (crashFile.exists())
                {
                    crashFile.delete();
                }
                FileOutputStream outStream = new FileOutputStream(crashFile);
                GZIPOutputStream zippedOut = new GZIPOutputStream(outStream);
                zipStream = new OutputStreamWriter(zippedOut);
                // Caller data comes first, then logcat lines streamed into the same compressed
                // writer, then the closing "]\n". loadMsg treats the first "\n[" in the text as
                // the start of this trailing part.
                zipStream.write(m_additionalData.toString());
                zipStream.flush();
                LogCatReader logCatReader = new LogCatReader("LogCatReader", new WeFiOutputStreamWriterImpl(zipStream));
                logCatReader.readLogCat(BaseUtilExt.COMMON_WEFI_FILTERS);
                zipStream.write("]\n");
                zipStream.flush();
            } catch (Throwable e)
            {
                // Any failure, including a null m_additionalData, is only logged; the finally
                // block still closes the stream.
                LOG.e(Log.getStackTraceString(e));
            } finally
            {
                if (zipStream != null)
                {
                    try
                    {
                        zipStream.close();
                    } catch (IOException e)
                    {
                        LOG.e(Log.getStackTraceString(e));
                    }
                }
                // Cleared on every path so the caller's data is not held after the write.
                m_additionalData = null;
            }
        }
    }

    /**
     * Adapts the open writer for LogCatReader and flushes after each string, so every chunk is
     * passed on to the GZIP stream as it arrives.
     */
    private class WeFiOutputStreamWriterImpl implements WeFiOutputStreamWriter
    {
        private OutputStreamWriter m_stream;

        private WeFiOutputStreamWriterImpl(OutputStreamWriter stream)
        {
            m_stream = stream;
        }

        @Override
        public void write(String str) throws IOException
        {
            m_stream.write(str);
            m_stream.flush();
        }
    };

    /**
     * Decompresses the file for the current counts and rejoins its lines with \r\n. A missing or
     * unreadable file is logged and yields whatever was read, possibly an empty string.
     */
    private String loadMsg()
    {
        StringBuilder builder = new StringBuilder();
        BufferedReader in = null;
        FileInputStream fileReader = null;
        try
        {
            File f = getErrorFile();
            fileReader = new FileInputStream(f);
            GZIPInputStream zippedIn = new GZIPInputStream(fileReader);
            InputStreamReader isr = new InputStreamReader(zippedIn);
            in = new BufferedReader(isr);
            String readLine;
            while ((readLine = in.readLine()) != null)
            {
                builder.append(readLine).append("\r\n");
            }
        } catch (Exception e)
        {
            LOG.e(Log.getStackTraceString(e));
        } finally
        {
            // Closing the BufferedReader closes the whole chain down to the file. The separate
            // close of fileReader covers a failure before the reader was built.
            if (in != null)
            {
                try
                {
                    in.close();
                } catch (IOException e)
                {
                    // do nothing
                }
            }
            if (fileReader != null)
            {
                try
                {
                    fileReader.close();
                } catch (Exception e)
                {
                    LOG.e(Log.getStackTraceString(e));
                }
            }
        }
        String retVal = builder.toString();
        // Once the report has been sent at least once, only the text before the first "\n[" is
        // kept, so "data\n[log...]" becomes "data".
        if (m_reportedCount > 0)
        {
            // we don't need to read the concatenated logcat to all previous messages, so we cut it off...
            int indexOfLogcatHeader = retVal.indexOf("\n[");
            if (indexOfLogcatHeader != -1)
            {
                retVal = retVal.substring(0, indexOfLogcatHeader);
            }
        }
        return retVal;
    }

    public void setReportedCount(int reportedCount)
    {
        this.m_reportedCount = reportedCount;
    }

    public int getReportedCount()
    {
        return this.m_reportedCount;
    }

    public void setUnReportedCount(int unReportedCount)
    {
        this.m_unreportedCount = unReportedCount;
    }

    public int getUnReportedCount()
    {
        return this.m_unreportedCount;
    }

    /**
     * Bumps the unreported count and renames the file to match, so 77.2.3.crash becomes
     * 77.2.4.crash. The counter changes even if the rename fails.
     */
    public void increaseUnreportedCount()
    {
        try
        {
            this.m_unreportedCount++;
            File oldFile = new File(m_errorsFolder, getFileName(this.m_uniqueId, this.m_reportedCount, this.m_unreportedCount - 1));
            File newFile = new File(m_errorsFolder, getFileName(this.m_uniqueId, this.m_reportedCount, this.m_unreportedCount));
            oldFile.renameTo(newFile);
        } catch (Exception e)
        {
            LOG.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Moves every unreported occurrence into the reported count and renames the file: with 2
     * reported and 3 unreported, 77.2.3.crash becomes 77.5.0.crash. The old name must be built
     * before the unreported count is zeroed, so these steps cannot be reordered.
     */
    public void resetUnreportedCount()
    {
        try
        {
            this.m_reportedCount += this.m_unreportedCount;
            File oldFile = new File(m_errorsFolder, getFileName(this.m_uniqueId, this.m_reportedCount - this.m_unreportedCount, this.m_unreportedCount));
            this.m_unreportedCount = 0;
            File newFile = new File(m_errorsFolder, getFileName(this.m_uniqueId, this.m_reportedCount, this.m_unreportedCount));
            oldFile.renameTo(newFile);
        } catch (Exception e)
        {
            LOG.e(Log.getStackTraceString(e));
        }
    }

    private static String getFileName(Long uniqueId, int reportedCount, int unreportedCount)
    {
        return uniqueId + "" + FILE_NAME_SEPARATOR + reportedCount + "" + FILE_NAME_SEPARATOR + unreportedCount + "" + FILE_NAME_SEPARATOR + "crash";
    }

    // format: UniqueId.reportedCount.unreportedCount.crash
    private void extractData(File errorFile)
    {
        // String.split takes a regular expression in which '.' matches any character, so the dots
        // are swapped for '~' first. "77.2.3.crash" yields 77, 2 and 3, and the trailing "crash"
        // is ignored.
        String[] splitFileName = errorFile.getName().replace(FILE_NAME_SEPARATOR, '~').split("~");
        m_uniqueId = Long.valueOf(splitFileName[0]);
        m_reportedCount = Integer.parseInt(splitFileName[1]);
        m_unreportedCount = Integer.parseInt(splitFileName[2]);
    }

    public Long getUniqueId()
    {
        return m_uniqueId;
    }
}
