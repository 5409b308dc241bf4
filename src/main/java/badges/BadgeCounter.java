package badges;

public interface BadgeCounter {

	void setNotificationCount(int notifications);

	void setChatCount(int conversations);
}
