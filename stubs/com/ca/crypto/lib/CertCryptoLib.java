/*
 * Stand-in for a CA vendor's crypto SDK (com.ca.crypto.lib.CertCryptoLib), which no registry
 * serves. daq.cert.UserDataConfirmCertFlow hands the class to its provider
 * (CAFscaPSCAPProvider, a CAFscaProvider, not in the tree), and CAFscaProvider calls the same
 * members by reflection as on com.ca.sdk.core.CaLibrary, whose stand-in does the work.
 */
package com.ca.crypto.lib;

import com.ca.sdk.core.CaLibrary;

public class CertCryptoLib extends CaLibrary {
}
