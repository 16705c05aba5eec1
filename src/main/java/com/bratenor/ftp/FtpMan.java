package com.bratenor.ftp;

/** TEMP (owner t13): speed-test transfer manager. */
public class FtpMan
{
}
