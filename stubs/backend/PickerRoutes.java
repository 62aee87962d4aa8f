// Stand-in for the backend's car data paths used by the pickers: a brand's car series and models.
package backend;

import static backend.BackendServer.db;
import static backend.BackendServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

class PickerRoutes {
	/** util/getcarlist (brand_id): result = the seed's "car_series" groups of that brand. */
	static void register() {
		BackendServer.ROUTES.put("util/getcarlist", r -> {
			JsonArray out = new JsonArray();
			if (db.has("car_series")) {
				for (JsonElement e : db.getAsJsonArray("car_series")) {
					if (r.p("brand_id").equals(BackendServer.text(e.getAsJsonObject(), "brand_id"))) out.add(e);
				}
			}
			return ok(out);
		});
	}
}
