// Stand-in for the app's own backend server: nearby service paths (main/offline/arroundservice).
package symeza.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ArroundRoutes implements Routes {
	/** Records farther than this from the asking point are not listed. */
	static final double RADIUS_METRES = 50000;

	/** One user's serve-drive, parking space or rent car: each user owns at most one of each kind. */
	static class Place {
		String id;
		User owner;
		String name = "";
		String phone = "";
		String remark = "";
		String address = "";
		double latitude;
		double longitude;
		double distance;
	}

	static class Diary {
		String id;
		User owner;
		String content = "";
		String nickName = "";
		String status = "0";
		String reason = "";
		Date time;
		double latitude;
		double longitude;
	}

	/** A kind of place: the names its paths and documents use. */
	static class Kind {
		final String listRoot, item, idTag, nameTag;
		final Map<String, Place> byOwner = new LinkedHashMap<String, Place>();
		final List<String[]> calls = new ArrayList<String[]>();

		Kind(String listRoot, String item, String idTag, String nameTag) {
			this.listRoot = listRoot;
			this.item = item;
			this.idTag = idTag;
			this.nameTag = nameTag;
		}
	}

	private final Kind serveDrive = new Kind("ServeDrives", "ServeDrive", "serveDriveID", "companyName");
	private final Kind parking = new Kind("ParkingSpaces", "ParkingSpace", "parkingSpaceID", "parkingSpaceName");
	private final Kind rentCar = new Kind("RentCars", "RentCar", "rentCarID", "rentCarName");
	private final Map<String, Diary> diaries = new LinkedHashMap<String, Diary>();
	private int lastId = 500;

	public void register(BackendServer s) {
		s.on("queryAroundServeDriveListNew.do", r -> list(serveDrive, r));
		s.onKey("queryAroundServeDriveList.do", r -> list(serveDrive, r));
		s.onKey("addServeDriveCall.do", r -> call(serveDrive, r));
		s.onKey("showServeDriveInfo.do", r -> Xml.doc("ServeDrive", mine(serveDrive, r.user, false)));
		s.onKey("addServeDrive.do", r -> save(serveDrive, r, r.get("phone")));
		s.onKey("deleteServeDrive.do", r -> delete(serveDrive, r));

		s.on("queryAroundParkingSpaceListNew.do", r -> list(parking, r));
		s.onKey("queryAroundParkingSpaceList.do", r -> list(parking, r));
		s.onKey("addParkingSpaceCall.do", r -> call(parking, r));
		s.onKey("showParkingSpaceInfo.do", r -> Xml.doc("ParkingSpace", mine(parking, r.user, false)));
		// no phone is published with a parking space: callers reach the owner's own phone
		s.onKey("addParkingSpace.do", r -> save(parking, r, r.user.phone));
		s.onKey("deleteParkingSpace.do", r -> delete(parking, r));

		s.on("queryAroundRentCarList.do", r -> list(rentCar, r));
		s.onKey("addRentCarCall.do", r -> call(rentCar, r));
		s.onKey("showMyRentCarInfo.do", r -> Xml.doc("RentCar", mine(rentCar, r.user, true)));
		s.onKey("addRentCar.do", r -> save(rentCar, r, r.get("phone")));
		s.onKey("deleteRentCar.do", r -> delete(rentCar, r));

		s.on("queryAroundRideDiaryList.do", r -> diaryList(r));
		s.onKey("showMyRideDiaryInfo.do", r -> myDiary(r.user));
		s.onKey("addRideDiary.do", r -> saveDiary(r, false));
		s.onKey("updateRideDiary.do", r -> saveDiary(r, true));
		s.onKey("deleteRideDiary.do", r -> deleteDiary(r));
	}

	/** Records within the radius of the asking point, nearest first, one page of them. */
	private String list(Kind k, Request r) {
		double[] at = point(r);
		List<Place> near = new ArrayList<Place>();
		for (Place p : k.byOwner.values()) {
			p.distance = RealtimeTasks.distance(at[0], at[1], p.latitude, p.longitude);
			if (p.distance <= RADIUS_METRES) {
				near.add(p);
			}
		}
		Collections.sort(near, new Comparator<Place>() {
			public int compare(Place a, Place b) {
				return Double.compare(a.distance, b.distance);
			}
		});
		StringBuilder sb = new StringBuilder();
		for (Place p : Xml.page(near, r, sb)) {
			sb.append("<").append(k.item).append(">");
			sb.append(Xml.tags("ownerID", p.owner.id, k.nameTag, p.name, "phone", p.phone,
					"firstName", p.owner.firstName, "lastName", p.owner.lastName, "remark", p.remark));
			if (k == rentCar) {
				sb.append(Xml.tag("address", p.address));
			}
			sb.append(Xml.tags("latitude", p.latitude, "longitude", p.longitude, "distance", Math.round(p.distance)));
			sb.append("</").append(k.item).append(">");
		}
		return Xml.doc(k.listRoot, sb.toString());
	}

	/** The caller's own record as text leaves; empty leaves when there is none. */
	private String mine(Kind k, User u, boolean withAddress) {
		Place p = k.byOwner.get(u.id);
		if (p == null) {
			p = new Place();
			p.id = "";
			p.owner = u;
		}
		String leaves = Xml.tags(k.idTag, p.id, k.nameTag, p.name, "phone", p.phone, "remark", p.remark,
				"latitude", p.id.length() == 0 ? "" : String.valueOf(p.latitude),
				"longitude", p.id.length() == 0 ? "" : String.valueOf(p.longitude));
		if (withAddress) {
			leaves += Xml.tags("ownerID", u.id, "address", p.address);
		}
		return leaves;
	}

	/** Creates or replaces the caller's record of this kind. */
	private String save(Kind k, Request r, String phone) {
		double lat = Request.number(r.get("latitude"));
		double lon = Request.number(r.get("longitude"));
		if (r.get(k.nameTag).trim().length() == 0 || (lat == 0 && lon == 0)) {
			return Xml.error("global.failed");
		}
		Place p = k.byOwner.get(r.user.id);
		if (p == null) {
			p = new Place();
			p.id = String.valueOf(++lastId);
			p.owner = r.user;
			k.byOwner.put(r.user.id, p);
		}
		p.name = r.get(k.nameTag);
		p.remark = r.get("remark");
		p.address = r.get("address");
		p.phone = phone == null || phone.length() == 0 ? r.user.phone : phone;
		p.latitude = lat;
		p.longitude = lon;
		return Xml.success();
	}

	private String delete(Kind k, Request r) {
		k.byOwner.remove(r.user.id);
		return Xml.success();
	}

	/** Logs a call to a record's owner; only an owner with a record of this kind can be called. */
	private String call(Kind k, Request r) {
		if (!k.byOwner.containsKey(r.get("ownerID"))) {
			return Xml.error("global.failed");
		}
		k.calls.add(new String[] { r.user.id, r.get("ownerID"), String.valueOf(System.currentTimeMillis()) });
		return Xml.success();
	}

	/** Diaries written within the radius of the asking point, newest first, one page of them. */
	private String diaryList(Request r) {
		double[] at = point(r);
		List<Diary> near = new ArrayList<Diary>();
		for (Diary d : diaries.values()) {
			if (RealtimeTasks.distance(at[0], at[1], d.latitude, d.longitude) <= RADIUS_METRES) {
				near.add(d);
			}
		}
		Collections.sort(near, new Comparator<Diary>() {
			public int compare(Diary a, Diary b) {
				return b.time.compareTo(a.time);
			}
		});
		StringBuilder sb = new StringBuilder();
		for (Diary d : Xml.page(near, r, sb)) {
			sb.append("<Diary>").append(Xml.tags("diaryID", d.id, "userID", d.owner.id, "status", d.status,
					"diaryTime", Xml.minute(d.time), "content", d.content, "nickName", d.nickName)).append("</Diary>");
		}
		return Xml.doc("Diarys", sb.toString());
	}

	private String myDiary(User u) {
		Diary d = diaries.get(u.id);
		if (d == null) {
			return Xml.DECLARATION + "<Diary/>";
		}
		return Xml.doc("Diary", Xml.tags("diaryID", d.id, "status", d.status, "diaryTime", Xml.minute(d.time),
				"content", d.content, "nickName", d.nickName, "reason", d.reason));
	}

	/** Add makes the caller's diary; update needs the caller's own diaryID. Either way it waits for review again. */
	private String saveDiary(Request r, boolean update) {
		Diary d = diaries.get(r.user.id);
		if (update ? d == null || !d.id.equals(r.get("diaryID")) : d != null) {
			return Xml.error("global.failed");
		}
		if (r.get("content").trim().length() == 0) {
			return Xml.error("global.failed");
		}
		if (d == null) {
			d = new Diary();
			d.id = String.valueOf(++lastId);
			d.owner = r.user;
			diaries.put(r.user.id, d);
		}
		d.content = r.get("content");
		d.nickName = r.get("nickName");
		d.latitude = Request.number(r.get("latitude"));
		d.longitude = Request.number(r.get("longitude"));
		d.status = "0";
		d.reason = "";
		d.time = new Date();
		return update ? Xml.success() : Xml.primaryKey("diaryID", d.id);
	}

	private String deleteDiary(Request r) {
		Diary d = diaries.get(r.user.id);
		if (d == null || !d.id.equals(r.get("diaryID"))) {
			return Xml.error("global.failed");
		}
		diaries.remove(r.user.id);
		return Xml.success();
	}

	/** The point sent with the request, else the caller's last stored position. */
	private static double[] point(Request r) {
		if (r.get("latitude").length() > 0 && r.get("longitude").length() > 0) {
			return new double[] { Request.number(r.get("latitude")), Request.number(r.get("longitude")) };
		}
		if (r.user != null) {
			return new double[] { r.user.lastLatitude, r.user.lastLongitude };
		}
		return new double[] { 0, 0 };
	}
}
