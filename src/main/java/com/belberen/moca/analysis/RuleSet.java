package com.belberen.moca.analysis;

/**
 * Marker for beans whose @StaticAnalysisRule methods are collected as rules.
 *
 */
public interface RuleSet
{
}
