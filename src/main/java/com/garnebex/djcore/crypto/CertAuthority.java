/*
 * Lists certificate authority identifiers along with an UNDEFINED constant.
 */
package com.garnebex.djcore.crypto;

/**
 * enum CertAuthority
 */
public enum CertAuthority
{
	UNDEFINED,
	CHCA,
	TWCA,
	FSCA,
}
