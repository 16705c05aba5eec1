/*
 * Two values only: the engine, or anyone else as foreign.
 */
package com.bratenor.infra.offload;

/** Who established the current Wi-Fi connection: the engine or someone else (user, OS). */
public enum TWifiConnEstablisher
{
	WCE_ENGINE, WCE_FOREIGN
}
