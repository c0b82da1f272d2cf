package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.security.MessageDigest;

/*
 * Stand-in for Google Play services' GCM client (GoogleCloudMessaging). This device has no GCM
 * service, so register() works locally: the registration id is derived from the package name and
 * the sender ids, the same for the same app and senders, with no network.
 * */
public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private final Context _context;

	private GoogleCloudMessaging(Context context) {
		_context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	/**
	 * The intent's "message_type" extra; a plain message when it has none.
	 */
	public String getMessageType(Intent intent) {
		String type = intent == null ? null : intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}

	/**
	 * Throws IOException("INVALID_SENDER") when no non-empty sender id is given.
	 */
	public String register(String... senderIds) throws IOException {
		StringBuilder senders = new StringBuilder();
		if (senderIds != null) {
			for (String id : senderIds) {
				if (id == null || id.trim().length() == 0)
					continue;
				if (senders.length() > 0)
					senders.append(',');
				senders.append(id.trim());
			}
		}
		if (senders.length() == 0)
			throw new IOException("INVALID_SENDER");

		try {
			MessageDigest sha = MessageDigest.getInstance("SHA-256");
			byte[] digest = sha.digest((_context.getPackageName() + ":" + senders).getBytes("UTF-8"));
			StringBuilder regId = new StringBuilder("APA91-");
			for (byte b : digest)
				regId.append(String.format("%02x", b & 0xff));
			return regId.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException("SERVICE_NOT_AVAILABLE", e);
		}
	}
}
