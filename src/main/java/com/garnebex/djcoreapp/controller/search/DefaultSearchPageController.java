package com.garnebex.djcoreapp.controller.search;

/**
 * a page controller for searching 
 */

public class DefaultSearchPageController extends SearchPageController
{
}
