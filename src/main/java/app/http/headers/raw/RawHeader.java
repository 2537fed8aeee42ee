package app.http.headers.raw;

import net.jalvovia.response.HttpResponse;

public class RawHeader extends HttpResponse
{
	public RawHeader(int statusCode, String say)
	{
		// Adds nothing; status code and say go straight to HttpResponse.
		super(statusCode, say);
	}
}
