/*
 * Unchecked exception that carries only a message; it adds nothing to RuntimeException.
 */
package com.sellavia.bake.utils.cockroach;

/**
 * 用来退出程序的线程的异常
 */
final class QuitCockroachException extends RuntimeException {
    public QuitCockroachException(String message) {
        super(message);
    }
}
