package com.torroren.ProcessProfiler;

import android.os.Handler;

/**
 * Receives the messages that clients send through the Messenger LiveService.onBind hands out.
 * LiveService defines no requests, so every message gets Handler's default handling.
 */
final class IncomingMessageHandler extends Handler {
}
