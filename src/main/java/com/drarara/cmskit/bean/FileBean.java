package com.drarara.cmskit.bean;

/**
 * A file handled by a transaction (TransactionListener).
 */
public class FileBean {
}
