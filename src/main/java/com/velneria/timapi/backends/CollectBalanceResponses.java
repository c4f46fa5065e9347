/*
 * Accumulates the outcomes of several balance requests into one. Successful responses add their
 * receipts, receipt items and counters to running lists, and failures add to a list of partial
 * exceptions. Both kinds of outcome raise a shared count that callers compare with the number of
 * backends, and createResponse builds one BalanceResponse from the lists.
 */
package com.velneria.timapi.backends;

import com.velneria.timapi.BalanceResponse;
import com.velneria.timapi.Counter;
import com.velneria.timapi.Counters;
import com.velneria.timapi.PrintData;
import com.velneria.timapi.Receipt;
import com.velneria.timapi.ReceiptItems;
import com.velneria.timapi.TimException;
import com.velneria.timapi.constants.CounterType;

import java.util.ArrayList;
import java.util.List;

/**
 * This class collects all received balance responses and exceptions so that one consolidated
 * response can be created from them.
 */
public class CollectBalanceResponses
{

   /**
    * Number of outcomes recorded, counting successes and exceptions alike; callers treat it as
    * complete when it equals the backend count.
    */
   private int collectedCount = 0;

   private final List<Receipt> receipts;

   private final List<ReceiptItems> receiptItems;

   private final List<Counter> counters;

   private final List<TimException> partialExceptions;

   public CollectBalanceResponses()
   {
      receipts = new ArrayList<Receipt>();
      receiptItems = new ArrayList<ReceiptItems>();
      counters = new ArrayList<Counter>();
      partialExceptions = new ArrayList<TimException>();
   }

   public void addResponse(final BalanceResponse balanceResponse)
   {
      // The response must not be null. A missing print data or counters part is skipped, but the
      // response still counts as one outcome.
      final PrintData printData = balanceResponse.getPrintData();
      if (printData != null)
      {
         receipts.addAll(printData.getReceipts());
         receiptItems.addAll(printData.getReceiptItems());
      }

      final Counters counters = balanceResponse.getCounters();
      if (counters != null)
      {
         this.counters.addAll(counters.getCounters());
      }
      collectedCount++;
   }

   public void addException(final TimException timException)
   {
      partialExceptions.add(timException);
      collectedCount++;
   }

   public BalanceResponse createResponse(final CounterType counterType, final int counterTransmission)
   {
      // The counter type and transmission value come from the caller; BackendRouting passes
      // BALANCE and 0.
      return new BalanceResponse(new PrintData(receipts, receiptItems), new Counters(counterType, counterTransmission,
            counters), partialExceptions);
   }

   public int getCollectedCount()
   {
      return collectedCount;
   }

   public List<Receipt> getReceipts()
   {
      return receipts;
   }

   public List<ReceiptItems> getReceiptItems()
   {
      return receiptItems;
   }

   public List<Counter> getCounters()
   {
      return counters;
   }

   public List<TimException> getPartialExceptions()
   {
      return partialExceptions;
   }

}
