package com.garnebex.djcore.data.model;

/**
 * The quote service's holder of one technical indicator's rows.
 */
public interface TechIndicatorProvider extends TechIndicator
{
}
