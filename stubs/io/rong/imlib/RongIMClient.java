// Stand-in for RongCloud IMLib's RongIMClient and for the IM server behind it, in this process: the backend stand-in
// asks it for a user's token (issueToken), the app connects with that token, and what the other side sends (deliver)
// reaches the receive listener of the user it is sent to while that user is connected.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class RongIMClient {
	private static final Map<String, String> TOKENS = new HashMap<>();
	private static OnReceiveMessageListener receiveListener;
	private static ConnectionStatusListener statusListener;
	private static RongIMClient connected;

	private String userId;

	public enum ErrorCode {
		RC_CONN_USER_BLOCKED(31009, "user blocked"), RC_NET_UNAVAILABLE(30002, "network unavailable");

		private final int value;
		private final String message;

		ErrorCode(int value, String message) {
			this.value = value;
			this.message = message;
		}

		public int getValue() {
			return value;
		}

		public String getMessage() {
			return message;
		}
	}

	public static abstract class ConnectCallback {
		public abstract void onTokenIncorrect();

		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);
	}

	public interface OnReceiveMessageListener {
		/** @param left how many messages are still to come in this batch */
		boolean onReceived(Message message, int left);
	}

	public interface ConnectionStatusListener {
		enum ConnectionStatus {
			CONNECTING, CONNECTED, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT
		}

		void onChanged(ConnectionStatus status);
	}

	public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
		receiveListener = listener;
	}

	public static void setConnectionStatusListener(ConnectionStatusListener listener) {
		statusListener = listener;
	}

	/** Connects on the main thread's next turn; a token the server did not issue is refused. */
	public static RongIMClient connect(final String token, final ConnectCallback callback) {
		final RongIMClient client = new RongIMClient();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String userId;
				synchronized (TOKENS) {
					userId = TOKENS.get(token);
				}
				status(ConnectionStatusListener.ConnectionStatus.CONNECTING);
				if (userId == null) {
					status(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
					callback.onTokenIncorrect();
					return;
				}
				if (connected != null && connected != client) {
					connected.userId = null;
				}
				client.userId = userId;
				connected = client;
				status(ConnectionStatusListener.ConnectionStatus.CONNECTED);
				callback.onSuccess(userId);
			}
		});
		return client;
	}

	public void disconnect() {
		logout();
	}

	public void logout() {
		if (connected == this) {
			connected = null;
			userId = null;
			status(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
		}
	}

	private static void status(ConnectionStatusListener.ConnectionStatus status) {
		if (statusListener != null) statusListener.onChanged(status);
	}

	// ---- the IM server's side ----

	/** A new token for the user, as the IM server gives the app's backend. */
	public static String issueToken(String userId) {
		String token = UUID.randomUUID().toString();
		synchronized (TOKENS) {
			TOKENS.put(token, userId);
		}
		return token;
	}

	/**
	 * Sends a message from another user to toUserId; it reaches the receive listener on the main thread if toUserId is
	 * connected. Returns false when nobody with that user id is connected.
	 */
	public static boolean deliver(String toUserId, final MessageContent content) {
		if (connected == null || !toUserId.equals(connected.userId) || receiveListener == null) return false;
		final OnReceiveMessageListener listener = receiveListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onReceived(new Message(Conversation.ConversationType.PRIVATE, content, System.currentTimeMillis()), 0);
			}
		});
		return true;
	}
}
