/*
 * Holds a thread-safe map from string keys to arbitrary objects.
 */
package com.garnebex.djcoretrade.spotref;

import java.util.concurrent.ConcurrentHashMap;

public class BatchContext
{
  private ConcurrentHashMap<String, Object> m_map = new ConcurrentHashMap<String, Object>();
  
}
