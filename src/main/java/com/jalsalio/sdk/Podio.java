package com.jalsalio.sdk;

import android.content.Context;

import com.jalsalio.sdk.domain.Application;
import com.jalsalio.sdk.domain.View;
import com.jalsalio.sdk.provider.ApplicationProvider;
import com.jalsalio.sdk.provider.CalendarEventProvider;
import com.jalsalio.sdk.provider.ItemProvider;
import com.jalsalio.sdk.provider.OrganizationProvider;
import com.jalsalio.sdk.provider.RecurrenceProvider;
import com.jalsalio.sdk.provider.ReminderProvider;
import com.jalsalio.sdk.provider.StoreProvider;
import com.jalsalio.sdk.provider.TaskProvider;
import com.jalsalio.sdk.provider.ViewProvider;

import javax.net.ssl.SSLSocketFactory;

/**
 * The providers in the form the older screens call them. They send through the default client.
 */
public class Podio {

	/**
	 * Created when the class loads. task and organization are the same objects as in PodioApi, so
	 * they share that state.
	 */
	public static final ItemProvider<ItemProvider.ItemFilterProvider> item = new ItemProvider<ItemProvider.ItemFilterProvider>(ItemProvider.ItemFilterProvider::new);
	public static final ViewProvider<View[]> view = new ViewProvider<View[]>(View[].class);
	public static final ApplicationProvider<Application> application = new ApplicationProvider<Application>(Application.class);
	public static final CalendarEventProvider calendar = new CalendarEventProvider();
	public static final TaskProvider task = PodioApi.task;
	public static final OrganizationProvider organization = PodioApi.organization;
	public static final RecurrenceProvider recurrence = new RecurrenceProvider();
	public static final ReminderProvider reminder = new ReminderProvider();
	public static final StoreProvider store = new StoreProvider();

	/**
	 * Points the default client at an API server.
	 *
	 * @param clientId the OAuth client id; may be null
	 * @param clientSecret the OAuth client secret; may be null
	 * @param sslFactory the socket factory of HTTPS connections; null for the platform's
	 */
	public static void setup(Context context, String scheme, String authority, String clientId, String clientSecret, SSLSocketFactory sslFactory) {
		// Changes the shared default client, so it affects every provider here and any other user
		// of RestClient.getDefault().
		RestClient.getDefault().setup(context, scheme, authority, clientId, clientSecret, sslFactory);
	}

}
