package com.bratenor.engine;

/**
 * Keeps the user-generated messages (UGM) the engine has for the user.
 */
public class UgmManager
{
}
