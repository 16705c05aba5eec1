package com.bratenor.infra.ers;

/**
 * A fault kept by ErrorReportsMngr.
 */
public interface IErrorReport
{
}
