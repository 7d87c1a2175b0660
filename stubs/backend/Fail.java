package backend;

/**
 * Stands in for the app's backend server (see BackendServer): a failure that a handler or a
 * helper throws; the server answers it as {"status": 0, "code": code, "detail": detail}, the
 * fields that com.garronia.model.ServerResponse(JSONObject) reads.
 */
public class Fail extends RuntimeException {

	public final String code;
	public final String detail;

	public Fail(String code, String detail) {
		super(code + ": " + detail);
		this.code = code;
		this.detail = detail;
	}
}
