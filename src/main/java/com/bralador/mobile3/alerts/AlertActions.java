/*
 * Callbacks that a host screen implements to act on price and news/events alerts. The callbacks
 * cover choosing an action, viewing details, switching alert-type tabs, creating alerts and
 * cancelling alert lists. AlertDetailsFragment requires its host to implement this interface.
 */
package com.bralador.mobile3.alerts;

import com.bralador.xplat.core.NewsEventsAlert;
import com.bralador.xplat.core.NewsEventsAlertsForType;
import com.bralador.xplat.core.PriceAlert;

import java.util.List;

public interface AlertActions {

  /**
   * The details screen passes the clicked row's view id, which equals a menu item id, as actionId
   * and "details" as calledFrom.
   */
  void handleAlertAction(PriceAlert alert, int actionId, String calledFrom);

  void handleAlertAction(NewsEventsAlert alert, int actionId, String calledFrom);

  void onViewAlertDetails(PriceAlert alert);

  void onViewAlertDetails(NewsEventsAlert alert);

  void onAlertTypeTabChanged(String alertType);

  void onCreatePriceAlert();

  void onCreateNewsAlert(String symbol);

  void onCancelNewsEventsAlertsList(String title, List<NewsEventsAlertsForType> newsEventsAlerts, boolean isMobileSetter);

  void onViewAlerts(long daysToKeep);
}
