/*
 * Empty base class that SymbolHistory and SymbolInfo both extend; it declares no members.
 */
package com.garnebex.djdatasvc.SymbolService.Component;

public class SymbolBase {
}
