package com.velneria.timapi;

import com.velneria.timapi.constants.Currency;

import java.util.Collections;
import java.util.List;

/**
 * Summary of all transaction totals of a requested responseType.
 *
 */
public class Total {

  public Total( final int count, final Amount amountSum, final Amount amountSumTip, final Amount amountSumOther,
                final List<TrxDetail> trxDetails, final Currency currency, final int exponent ) {

    this.count = count;
    this.amountSum = amountSum;
    this.amountSumTip = amountSumTip;
    this.amountSumOther = amountSumOther;
    // trxDetails must not be null. The list is wrapped, not copied, so changes to the passed list
    // still show through getTrxDetails().
    this.trxDetails = Collections.unmodifiableList( trxDetails );
    this.currency = currency;
    this.exponent = exponent;
  }

  /**
   * Get count
   *
   * @return count
   */
  public int getCount() {
    // A value of -1 means the connection to the Jade was broken, not that there were no
    // transactions.
    return count;
  }

  /**
   * Get amountSum
   *
   * @return amountSum
   */
  public Amount getAmountSum() {
    return amountSum;
  }

  /**
   * Get amountSumTip
   *
   * @return amountSumTip
   */
  public Amount getAmountSumTip() {
    return amountSumTip;
  }

  /**
   * Get amountSumOther
   *
   * @return amountSumOther
   */
  public Amount getAmountSumOther() {
    return amountSumOther;
  }

  /**
   * Get trxDetails
   *
   * @return trxDetails
   */
  public List<TrxDetail> getTrxDetails() {
    return trxDetails;
  }

  /**
   * Get currency
   *
   * @return currency
   */
  public Currency getCurrency() {
    return currency;
  }

  /**
   * Get exponent
   *
   * @return exponent
   */
  public int getExponent() {
    return exponent;
  }

  @Override
  public String toString() {
    final StringBuilder result = new StringBuilder();
    result.append( this.getClass().getCanonicalName() );
    result.append( "(" );
    result.append( "count=" ).append( count );
    result.append( " amountSum=" ).append( amountSum );
    result.append( " amountSumTip=" ).append( amountSumTip );
    result.append( " amountSumOther=" ).append( amountSumOther );
    result.append( " trxDetails=" ).append( trxDetails );
    result.append( " currency=" ).append( currency );
    result.append( " exponent=" ).append( exponent );
    result.append( ")" );
    return result.toString();
  }

  /**
   * Number of processed transactions.	The value "-1" is used in case of a broken connection to JADE.
   */
  private final int count;
  /**
   * Sum of the transaction values
   */
  private final Amount amountSum;
  /**
   * Sum of the processed Amount for tip
   */
  private final Amount amountSumTip;
  /**
   * Sum of the processed amounts from all transactions except totals related to tips
   */
  private final Amount amountSumOther;
  /**
   * Detailed transaction details
   */
  private final List<TrxDetail> trxDetails;
  /**
   * ISO currency code
   */
  private final Currency currency;
  /**
   * Exponent of the currency (e.g. = 2 for "EUR")
   */
  private final int exponent;
}
