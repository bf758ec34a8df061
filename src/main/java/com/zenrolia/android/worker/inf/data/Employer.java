package com.zenrolia.android.worker.inf.data;

/**
 * Employer model of the deprecated EmployerQueryResultTransformer; screens use row maps instead.
 */
public class Employer {
}
