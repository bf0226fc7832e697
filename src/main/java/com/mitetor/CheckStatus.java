/*
 * checkOrder starts at START_CHECK, and a finished check is at CHECK_END.
 */
package com.mitetor;

/**
 * State of the order check that runs after login.
 */
public enum CheckStatus {
    START_CHECK, HAS_ORDER, NO_ORDER, CHECK_END
}
