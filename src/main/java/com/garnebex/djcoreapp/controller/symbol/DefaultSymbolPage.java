/*
 * Declares a symbol page type that takes everything from DaqSymbolPageContainer and adds nothing.
 */
package com.garnebex.djcoreapp.controller.symbol;

public class DefaultSymbolPage extends DaqSymbolPageContainer {
}
