/*
 * A single callback, given the name of each file once its upload is done.
 */
package uxt;

/**
 * Hears when a UXT file has reached the server.
 */
public interface WfUxtUploaderObserver
{
	void UxtUploader_OnFileUploaded(String fileName);
}
