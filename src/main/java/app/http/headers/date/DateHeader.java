package app.http.headers.date;

import net.jalvovia.response.HttpResponse;

public class DateHeader extends HttpResponse
{
	public DateHeader(int statusCode, String say)
	{
		// Adds nothing; status code and say go straight to HttpResponse.
		super(statusCode, say);
	}
}
