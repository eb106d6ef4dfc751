// Stand-in for the cyneza offer wall SDK (net.cyneza.wall.IAdWallShowAppsNotifier): told when the app list is shown and dismissed.
package net.cyneza.wall;

public interface IAdWallShowAppsNotifier {

	void onShowApps();

	void onDismissApps();
}
