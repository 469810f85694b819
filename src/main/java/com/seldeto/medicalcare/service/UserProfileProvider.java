/*
 * Resolves an account ID string to its Account record.
 */
package com.seldeto.medicalcare.service;

import com.seldeto.medicalcare.domain.Account;

public interface UserProfileProvider {
    Account getAccount(String accountId);
}
