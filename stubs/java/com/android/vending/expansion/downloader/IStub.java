package com.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

/** Stand-in for the APK Expansion Downloader library's IStub: the client's end of the service connection. */
public interface IStub
{
	Messenger getMessenger();

	void connect(Context c);

	void disconnect(Context c);
}
