/*
 * Sub-service kinds; TradeSvc tries to create one sub-service per value at construction.
 */
package com.garnebex.djcoretrade.dataagent.trade;

/**
 * sub-service
 */
public enum SubSvcType
{
  TDate,
  OrderPlacement,
  OrderQuery,
  MatchQuery,
  MSNQuery,
  InfoQuery,
  HoldingQuery,
  HoldingInfo,
  OIQuery,
  HoldingOverseaQuery,
  PushNotification,
  TDateRef;
}
