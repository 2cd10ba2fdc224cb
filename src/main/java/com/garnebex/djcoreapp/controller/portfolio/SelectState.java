/*
 * Three selection states; NONE stands apart from selected and not selected.
 */
package com.garnebex.djcoreapp.controller.portfolio;

public enum SelectState 
{
	NONE,
	STATE_SELECT,
	STATE_NO_SELECT;
}
