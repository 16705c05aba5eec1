package com.bratenor.ftp;

import com.bratenor.infra.event.WeFiEventsAdapter;

/**
 * The FTP manager's place among the engine-event listeners (WeFiServiceInitListener adds it).
 * Nothing in the app says what it would upload on an event, so it reacts to none.
 */
public class FtpMan extends WeFiEventsAdapter
{
}
