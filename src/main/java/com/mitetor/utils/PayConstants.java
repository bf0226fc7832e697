/*
 * Channel names for the pay meta-data. The ONE store tests set that meta-data to onestore.
 */
package com.mitetor.utils;

/**
 * Values of the meta-data ulu_pay_channel.
 */
public class PayConstants {
    public static final String GOOGLE_PAY_CHANNEL = "google";
    public static final String ONE_STORE_CHANNEL = "onestore";
}
