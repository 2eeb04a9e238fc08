/*
 * Progress record, done of total, for one database table sync, summed into the service's sync
 * notification.
 */
package de.lanvovik.android.squeezecommander.service;

final class DbSyncEntry {

	int done = 0;
	int total = 1;
	private SqueezeService service;

	public DbSyncEntry(SqueezeService service, int done, int total) {
		this.service = service;
		this.done = done;
		this.total = total;
	}

}
