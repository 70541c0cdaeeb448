// Запись регистрации в RMS
public final class Registration {
	public int code = 0;
	public boolean pending = false;
}
