/*
 * Builds JSON text listing the service checks that apply to one piece of equipment. It reads
 * per-owner and per-model .txt files from the two folders named in SdCardFilePaths. Each file is
 * read as an array whose first element is a list of groups, and each group is a list of check
 * objects. The lookups keep that group nesting, filter entries by Type, IsActive and sometimes
 * IsBoralChecks, Category or TaskCategory, and drop groups left empty. For serial-based requests,
 * a collecting step fills the two static fields, SerialRangeChecker picks a range, and a second
 * pass keeps only entries with that range.
 */
package com.lanmedex.sdp.JavaScript;

import com.lanmedex.sdp.SerialRangeListener.SerialRangeChecker;
import com.lanmedex.sdp.SerialRangeListener.SerialRangeDetails;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.SdCardFilePaths;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

/**
 * Holds only static methods and static state. The two fields below are shared by every caller, so
 * a range lookup and the filtering pass that reads its results must run back to back.
 */
public class ServiceChecks {
	/**
	 * Distinct "start-end" range strings of the entries collected by the last getSerialRange,
	 * getSerialRangeBoral or getQuestions call. The filtering passes treat the index from
	 * SerialRangeDetails as a position in this list, which is the same list handed to
	 * GetRangeDetails. Each collecting step resets it to an empty list first, so it is not left
	 * null after the first such call.
	 */
	private static List<String> uniqueRangeList;

	/**
	 * Groups of entries kept by the last collecting step, with empty groups left out. The
	 * filtering passes walk it again and keep only the entries whose range equals the chosen one.
	 */
	private static JSONArray newCategoriesAllServiceChecks;

	/**
	 * Same flow as getServiceChecksJson, but draws on the Boral folder as well. PM requests merge
	 * three sources with no serial filtering. Any other checkType goes through
	 * getSerialRangeBoral, then the range filter, then a fallback to the owner file in the Boral
	 * folder. For a checkType other than PM or NM, no helper here lets an entry through, so the
	 * answer holds no checks.
	 */
	public static String getServiceChecksJsonBoral(String owner,
			String equipmentType, String serialno, String checkType) {
		JSONArray serviceChecksJson;
		// PM checks ignore the serial number entirely, so serialno may be anything on this path.
		if (checkType.equalsIgnoreCase("PM")) {
			serviceChecksJson = new JSONArray();
			try {
				// The owner's checks come first, read from the plain service-checks folder with
				// Boral-flagged PM entries excluded. The two model sources below append their
				// groups to this same array in place.
				serviceChecksJson = getServiceChecksFromEquipment(owner,
						checkType);
				getServiceChecksFromModel(equipmentType, checkType,
						serviceChecksJson);
				// Adds the model's Boral-folder PM checks last. That method does not look at
				// IsBoralChecks, so Boral-flagged entries can appear here even though the earlier
				// sources exclude them.
				getServiceChecksFromModelBoral(equipmentType, checkType,
						serviceChecksJson);
			} catch (Throwable e) {
				e.printStackTrace();
				// Any failure while reading or parsing discards the partial result and yields an
				// empty JSON array string.
				return "[]";
			}
		} else {
			// This call must come before the loop below: it rebuilds newCategoriesAllServiceChecks
			// and uniqueRangeList from the model file in the Boral folder. It catches its own
			// errors, so it sits outside the try.
			SerialRangeDetails details = getSerialRangeBoral(owner,
					equipmentType, serialno, checkType);
			serviceChecksJson = new JSONArray();
			try {
				// When the details carry no start or end, no range was picked. The result then
				// falls back to every matching check in the owner's Boral-folder file.
				if (details.getStr_SerialStart() != null
						&& details.getStr_SerialEnd() != null) {
					// Position of the chosen range within uniqueRangeList. For example, if
					// uniqueRangeList is ["100-199", "200-299"] and the index is 1, only entries
					// whose trimmed range reads "200-299" survive.
					int index = details.getInt_OldArrayIndex();
					if (newCategoriesAllServiceChecks.length() > 0) {
						// keep only the checks whose serial range is the one
						// that contains the serial number
						for (int x = 0; x < newCategoriesAllServiceChecks
								.length(); x++) {
							JSONArray availableJsonArray = new JSONArray();
							JSONArray tempJson = new JSONArray();
							tempJson = newCategoriesAllServiceChecks
									.getJSONArray(x);
							for (int y = 0; y < tempJson.length(); y++) {

								String start = Common.getString(
										tempJson.getJSONObject(y),
										"SerialNoStart");
								String end = Common.getString(
										tempJson.getJSONObject(y),
										"SerialNoEnd");
								String Type = Common
										.getString(tempJson.getJSONObject(y),
												"Type").trim();
								String IsActive = Common.getString(
										tempJson.getJSONObject(y), "IsActive")
										.trim();

								if (checkType.equalsIgnoreCase("NM")
										&& Type.equalsIgnoreCase("NM")
										&& IsActive.equalsIgnoreCase("true")) {
									// Built exactly as during collection (trimmed start, "-",
									// trimmed end) so that the string comparison lines up. Start "
									// 100 " with end "199" gives "100-199", and the comparison
									// ignores case.
									String range = start.trim() + "-"
											+ end.trim();
									// Guards get(index) against an index that lies outside the
									// deduplicated list. An entry with such an index is simply
									// skipped rather than raising an error.
									if (uniqueRangeList.size() > index)
										if (uniqueRangeList.get(index)
												.equalsIgnoreCase(range))
											availableJsonArray.put(tempJson
													.getJSONObject(y));

								} else if (checkType.equalsIgnoreCase("PM")
										&& (Type.equalsIgnoreCase("") || Type
												.equalsIgnoreCase("null"))
										&& IsActive.equalsIgnoreCase("true")) {
									String range = start.trim() + "-"
											+ end.trim();
									if (uniqueRangeList.size() > index)
										if (uniqueRangeList.get(index)
												.equalsIgnoreCase(range))
											availableJsonArray.put(tempJson
													.getJSONObject(y));
								}

							}
							// Groups whose entries all fall outside the chosen range are left out,
							// so the output never contains an empty inner array.
							if (availableJsonArray.length() > 0)
								serviceChecksJson.put(availableJsonArray);
						}
						// If the range filter removed everything, the request is answered with the
						// unfiltered NM/PM checks from the owner file in the Boral folder.
						if (serviceChecksJson.length() <= 0)
							serviceChecksJson = getServiceChecksFromEquipmentBoral(
									owner, checkType);
					} else
						serviceChecksJson = getServiceChecksFromEquipmentBoral(
								owner, checkType);

				} else
					serviceChecksJson = getServiceChecksFromEquipmentBoral(
							owner, checkType);

			} catch (Throwable e) {
				e.printStackTrace();
				return "[]";
			}
		}
		return serviceChecksJson.toString();

	}

	/**
	 * Appends, in place, the PM checks from the model's file in the Boral folder to returnJson.
	 * Only checkType PM can add anything: an entry needs a Type of "" or "null" (after trim, any
	 * case) and an IsActive of "true". IsBoralChecks is not consulted.
	 */
	private static void getServiceChecksFromModelBoral(String equipmentType,
			String checkType, JSONArray returnJson) throws Throwable {
		JSONArray serviceChecksJsonFromFile = new JSONArray();
		// The model name, trimmed, plus ".txt" names the file. For example, " X1 " is read as
		// "X1.txt".
		String equipmentFileName = equipmentType.trim() + ".txt";
		serviceChecksJsonFromFile = FileUtil.readJsonFile(
				SdCardFilePaths.FOLDER_PATH_BORAL_SERVICECHECKS,
				equipmentFileName);
		if (serviceChecksJsonFromFile.length() > 0) {
			// Unwraps the outer array: element 0 is the list of groups, and each group is a
			// JSONArray of check objects.
			serviceChecksJsonFromFile = serviceChecksJsonFromFile
					.getJSONArray(0);
			for (int x = 0; x < serviceChecksJsonFromFile.length(); x++) {
				JSONArray availableJsonArray = new JSONArray();
				JSONArray tempJson = new JSONArray();
				tempJson = serviceChecksJsonFromFile.getJSONArray(x);
				for (int y = 0; y < tempJson.length(); y++) {
					String Type = Common.getString(tempJson.getJSONObject(y),
							"Type").trim();
					String IsActive = Common.getString(
							tempJson.getJSONObject(y), "IsActive").trim();
					if (checkType.equalsIgnoreCase("PM")
							&& (Type.equalsIgnoreCase("") || Type
									.equalsIgnoreCase("null"))
							&& IsActive.equalsIgnoreCase("true"))
						availableJsonArray.put(tempJson.getJSONObject(y));
				}
				// Each surviving group is appended as one inner array, after whatever returnJson
				// already held.
				if (availableJsonArray.length() > 0)
					returnJson.put(availableJsonArray);
			}
		}
	}

	/**
	 * Returns a new array of groups from the owner's file in the Boral folder. It keeps active NM
	 * entries when checkType is NM and active entries with an empty or "null" Type when checkType
	 * is PM. It is used as the fallback for serial-based Boral requests.
	 */
	private static JSONArray getServiceChecksFromEquipmentBoral(String owner,
			String checkType) throws Throwable {
		JSONArray returnJson = new JSONArray();
		JSONArray serviceChecksJsonFromFile = new JSONArray();
		String equipmentFileName = owner.trim() + ".txt";
		serviceChecksJsonFromFile = FileUtil.readJsonFile(
				SdCardFilePaths.FOLDER_PATH_BORAL_SERVICECHECKS,
				equipmentFileName);
		if (serviceChecksJsonFromFile.length() > 0) {
			serviceChecksJsonFromFile = serviceChecksJsonFromFile
					.getJSONArray(0);
			for (int x = 0; x < serviceChecksJsonFromFile.length(); x++) {
				JSONArray availableJsonArray = new JSONArray();
				JSONArray tempJson = new JSONArray();
				tempJson = serviceChecksJsonFromFile.getJSONArray(x);
				for (int y = 0; y < tempJson.length(); y++) {
					String Type = Common.getString(tempJson.getJSONObject(y),
							"Type").trim();
					String IsActive = Common.getString(
							tempJson.getJSONObject(y), "IsActive").trim();
					// Type and IsActive are trimmed and compared ignoring case, so " nm " with
					// "TRUE" still counts as an active NM check.
					if (checkType.equalsIgnoreCase("NM")
							&& Type.equalsIgnoreCase("NM")
							&& IsActive.equalsIgnoreCase("true"))
						availableJsonArray.put(tempJson.getJSONObject(y));
					else if (checkType.equalsIgnoreCase("PM")
							&& (Type.equalsIgnoreCase("") || Type
									.equalsIgnoreCase("null"))
							&& IsActive.equalsIgnoreCase("true"))
						availableJsonArray.put(tempJson.getJSONObject(y));
				}
				if (availableJsonArray.length() > 0)
					returnJson.put(availableJsonArray);
			}
		}
		// An empty file result, or one with no matching entry, gives an empty array, which
		// serialises as "[]".
		return returnJson;
	}

	// Collects the matching active checks of the model and finds the serial
	// range that contains the serial number.
	private static SerialRangeDetails getSerialRangeBoral(String owner,
			String equipmentType, String serialno, String checkType) {
		// Returned unchanged when the file yields no matching ranges or when an error is caught
		// below. Callers then test its start and end for null.
		SerialRangeDetails serialRangeDetails = new SerialRangeDetails();
		try {
			// Both shared fields are reset before reading, so results from a previous request
			// never leak into this one's filtering.
			newCategoriesAllServiceChecks = new JSONArray();
			String equipmentFileName = equipmentType.trim() + ".txt";
			JSONArray serviceChecksJsonFromFile = new JSONArray();
			serviceChecksJsonFromFile = FileUtil.readJsonFile(
					SdCardFilePaths.FOLDER_PATH_BORAL_SERVICECHECKS,
					equipmentFileName);
			List<String> equipmentSerialRangeTemp = new ArrayList<String>();
			uniqueRangeList = new ArrayList<String>();
			if (serviceChecksJsonFromFile.length() > 0) {
				serviceChecksJsonFromFile = serviceChecksJsonFromFile
						.getJSONArray(0);
				for (int x = 0; x < serviceChecksJsonFromFile.length(); x++) {
					JSONArray availableJsonArray = new JSONArray();
					JSONArray tempJson = new JSONArray();
					tempJson = serviceChecksJsonFromFile.getJSONArray(x);
					for (int y = 0; y < tempJson.length(); y++) {
						String start = Common.getString(
								tempJson.getJSONObject(y), "SerialNoStart");
						String end = Common.getString(tempJson.getJSONObject(y),
								"SerialNoEnd");
						String Type = Common.getString(
								tempJson.getJSONObject(y), "Type").trim();
						String IsActive = Common.getString(
								tempJson.getJSONObject(y), "IsActive").trim();
						if (checkType.equalsIgnoreCase("NM")
								&& Type.equalsIgnoreCase("NM")
								&& IsActive.equalsIgnoreCase("true")) {
							// Each kept entry adds its range string, and duplicates are allowed
							// here. Three entries sharing "100-199" add it three times until
							// removeDuplicateValues collapses them.
							equipmentSerialRangeTemp.add(start.trim() + "-"
									+ end.trim());
							availableJsonArray.put(tempJson.getJSONObject(y));
						} else if (checkType.equalsIgnoreCase("PM")
								&& (Type.equalsIgnoreCase("") || Type
										.equalsIgnoreCase("null"))
								&& IsActive.equalsIgnoreCase("true")) {
							equipmentSerialRangeTemp.add(start.trim() + "-"
									+ end.trim());
							availableJsonArray.put(tempJson.getJSONObject(y));
						}
					}
					if (availableJsonArray.length() > 0)
						newCategoriesAllServiceChecks.put(availableJsonArray);
				}
				if (equipmentSerialRangeTemp.size() > 0) {
					// Deduplicating through a HashSet loses file order. The index picked below
					// therefore refers to this new list's order, which is why the filtering pass
					// reads uniqueRangeList rather than the raw collected list.
					uniqueRangeList = removeDuplicateValues(equipmentSerialRangeTemp);
					ArrayList<SerialRangeDetails> serialRangeDetailsCat = SerialRangeChecker
							.GetRangeDetails(uniqueRangeList);
					// The serial number is trimmed before matching, so a value such as " 150 " is
					// passed as "150".
					serialRangeDetails = SerialRangeChecker.getRangeIndexNew(
							serialno.trim(), serialRangeDetailsCat);
				}
			}
		} catch (Throwable e) {
			// After a failure, the shared fields may hold a partly built state. The details
			// returned are whatever had been assigned before the error.
			e.printStackTrace();
		}
		return serialRangeDetails;
	}

	/**
	 * For PM, merges the owner's and the model's checks from the plain service-checks folder
	 * without serial filtering. For other check types, the model's entries are collected by
	 * getSerialRange, narrowed to the range picked for serialno, and, if nothing survives or no
	 * range was picked, replaced by the owner's matching checks.
	 */
	public static String getServiceChecksJson(String owner,
			String equipmentType, String serialno, String checkType) {
		JSONArray serviceChecksJson;
		if (checkType.equalsIgnoreCase("PM")) {
			serviceChecksJson = new JSONArray();
			try {
				serviceChecksJson = getServiceChecksFromEquipment(owner,
						checkType);
				// The model's PM groups are appended after the owner's groups. Both sources skip
				// entries whose IsBoralChecks is "true".
				getServiceChecksFromModel(equipmentType, checkType,
						serviceChecksJson);
			} catch (Throwable e) {
				e.printStackTrace();
				return "[]";
			}
		} else {
			// This must precede the filtering loop, because it repopulates the two static fields
			// the loop reads.
			SerialRangeDetails details = getSerialRange(owner, equipmentType,
					serialno, checkType);
			serviceChecksJson = new JSONArray();
			try {
				if (details.getStr_SerialStart() != null
						&& details.getStr_SerialEnd() != null) {
					int index = details.getInt_OldArrayIndex();
					if (newCategoriesAllServiceChecks.length() > 0) {
						// keep only the checks whose serial range is the one
						// that contains the serial number
						for (int x = 0; x < newCategoriesAllServiceChecks
								.length(); x++) {
							JSONArray availableJsonArray = new JSONArray();
							JSONArray tempJson = new JSONArray();
							tempJson = newCategoriesAllServiceChecks
									.getJSONArray(x);
							for (int y = 0; y < tempJson.length(); y++) {

								String start = Common.getString(
										tempJson.getJSONObject(y),
										"SerialNoStart");
								String end = Common.getString(
										tempJson.getJSONObject(y),
										"SerialNoEnd");
								String Type = Common
										.getString(tempJson.getJSONObject(y),
												"Type").trim();
								String IsActive = Common.getString(
										tempJson.getJSONObject(y), "IsActive")
										.trim();

								if (checkType.equalsIgnoreCase("NM")
										&& Type.equalsIgnoreCase("NM")
										&& IsActive.equalsIgnoreCase("true")) {
									String range = start.trim() + "-"
											+ end.trim();
									// Same bounds guard as in the Boral variant: an out-of-range
									// index keeps nothing from this entry.
									if (uniqueRangeList.size() > index)
										if (uniqueRangeList.get(index)
												.equalsIgnoreCase(range))
											availableJsonArray.put(tempJson
													.getJSONObject(y));

								} else if (checkType.equalsIgnoreCase("PM")
										&& (Type.equalsIgnoreCase("") || Type
												.equalsIgnoreCase("null"))
										&& IsActive.equalsIgnoreCase("true")) {
									String range = start.trim() + "-"
											+ end.trim();
									if (uniqueRangeList.size() > index)
										if (uniqueRangeList.get(index)
												.equalsIgnoreCase(range))
											availableJsonArray.put(tempJson
													.getJSONObject(y));
								}

							}
							if (availableJsonArray.length() > 0)
								serviceChecksJson.put(availableJsonArray);
						}
						// Nothing in the model file matched the chosen range, so the owner's
						// unfiltered NM/PM checks are returned instead.
						if (serviceChecksJson.length() <= 0)
							serviceChecksJson = getServiceChecksFromEquipment(
									owner, checkType);
					} else
						serviceChecksJson = getServiceChecksFromEquipment(
								owner, checkType);

				} else
					serviceChecksJson = getServiceChecksFromEquipment(owner,
							checkType);

			} catch (Throwable e) {
				e.printStackTrace();
				return "[]";
			}
		}
		return serviceChecksJson.toString();
	}

	/**
	 * Appends to returnJson the model's active PM checks that are not Boral-flagged. Unlike its
	 * siblings, it does not reassign the unwrapped list: it re-reads getJSONArray(0) on each pass,
	 * with the same result. A checkType other than PM appends nothing.
	 */
	private static void getServiceChecksFromModel(String equipmentType,
			String checkType, JSONArray returnJson) throws Throwable {
		JSONArray serviceChecksJsonFromFile = new JSONArray();
		String equipmentFileName = equipmentType.trim() + ".txt";
		serviceChecksJsonFromFile = FileUtil.readJsonFile(
				SdCardFilePaths.FOLDER_PATH_SERVICECHECKS, equipmentFileName);
		if (serviceChecksJsonFromFile.length() > 0) {
			for (int x = 0; x < serviceChecksJsonFromFile
					.getJSONArray(0).length(); x++) {
				JSONArray availableJsonArray = new JSONArray();
				JSONArray tempJson = new JSONArray();
				tempJson = serviceChecksJsonFromFile.getJSONArray(0)
						.getJSONArray(x);
				for (int y = 0; y < tempJson.length(); y++) {
					String Type = Common.getString(tempJson.getJSONObject(y),
							"Type").trim();
					String IsActive = Common.getString(
							tempJson.getJSONObject(y), "IsActive").trim();
					String IsBoralChecks = Common.getString(
							tempJson.getJSONObject(y), "IsBoralChecks").trim();
					// IsBoralChecks counts only when it reads "true" (any case). A missing or
					// other value still lets the entry through.
					if (checkType.equalsIgnoreCase("PM")
							&& (Type.equalsIgnoreCase("") || Type
									.equalsIgnoreCase("null"))
							&& IsActive.equalsIgnoreCase("true")
							&& !IsBoralChecks.equalsIgnoreCase("true"))
						availableJsonArray.put(tempJson.getJSONObject(y));
				}
				if (availableJsonArray.length() > 0)
					returnJson.put(availableJsonArray);
			}
		}
	}

	/**
	 * Reads the owner's file from the plain service-checks folder into a new array of groups. It
	 * keeps active NM entries for NM and active, non-Boral, empty-or-"null"-Type entries for PM.
	 * It also backs both getDefault methods.
	 */
	private static JSONArray getServiceChecksFromEquipment(String owner,
			String checkType) throws Throwable {
		JSONArray returnJson = new JSONArray();
		JSONArray serviceChecksJsonFromFile = new JSONArray();
		String equipmentFileName = owner.trim() + ".txt";
		serviceChecksJsonFromFile = FileUtil.readJsonFile(
				SdCardFilePaths.FOLDER_PATH_SERVICECHECKS, equipmentFileName);
		if (serviceChecksJsonFromFile.length() > 0) {
			serviceChecksJsonFromFile = serviceChecksJsonFromFile
					.getJSONArray(0);
			for (int x = 0; x < serviceChecksJsonFromFile.length(); x++) {
				JSONArray availableJsonArray = new JSONArray();
				JSONArray tempJson = new JSONArray();
				tempJson = serviceChecksJsonFromFile.getJSONArray(x);
				for (int y = 0; y < tempJson.length(); y++) {
					String Type = Common.getString(tempJson.getJSONObject(y),
							"Type").trim();
					String IsActive = Common.getString(
							tempJson.getJSONObject(y), "IsActive").trim();
					String IsBoralChecks = Common.getString(
							tempJson.getJSONObject(y), "IsBoralChecks").trim();
					// The Boral exclusion applies only to the PM branch. Active NM entries are
					// kept whatever their IsBoralChecks value.
					if (checkType.equalsIgnoreCase("NM")
							&& Type.equalsIgnoreCase("NM")
							&& IsActive.equalsIgnoreCase("true"))
						availableJsonArray.put(tempJson.getJSONObject(y));
					else if (checkType.equalsIgnoreCase("PM")
							&& (Type.equalsIgnoreCase("") || Type
									.equalsIgnoreCase("null"))
							&& IsActive.equalsIgnoreCase("true")
							&& !IsBoralChecks.equalsIgnoreCase("true"))
						availableJsonArray.put(tempJson.getJSONObject(y));
				}
				if (availableJsonArray.length() > 0)
					returnJson.put(availableJsonArray);
			}
		}
		return returnJson;
	}

	// Collects the matching active checks of the model and finds the serial
	// range that contains the serial number.
	private static SerialRangeDetails getSerialRange(String owner,
			String equipmentType, String serialno, String checkType) {
		// Starts from a fresh default so that callers can test its start and end for null when no
		// range is found.
		SerialRangeDetails serialRangeDetails = new SerialRangeDetails();
		try {
			// Works like getSerialRangeBoral but reads the model file from the plain
			// service-checks folder. IsBoralChecks is not consulted, so Boral-flagged PM entries
			// count towards the ranges here.
			newCategoriesAllServiceChecks = new JSONArray();
			String equipmentFileName = equipmentType.trim() + ".txt";
			JSONArray serviceChecksJsonFromFile = new JSONArray();
			serviceChecksJsonFromFile = FileUtil.readJsonFile(
					SdCardFilePaths.FOLDER_PATH_SERVICECHECKS,
					equipmentFileName);
			List<String> equipmentSerialRangeTemp = new ArrayList<String>();
			// Starts empty so that the guard uniqueRangeList.size() > index in the filtering pass
			// fails safely when nothing was collected.
			uniqueRangeList = new ArrayList<String>();
			if (serviceChecksJsonFromFile.length() > 0) {
				serviceChecksJsonFromFile = serviceChecksJsonFromFile
						.getJSONArray(0);
				for (int x = 0; x < serviceChecksJsonFromFile.length(); x++) {
					JSONArray availableJsonArray = new JSONArray();
					JSONArray tempJson = new JSONArray();
					tempJson = serviceChecksJsonFromFile.getJSONArray(x);
					for (int y = 0; y < tempJson.length(); y++) {
						String start = Common.getString(
								tempJson.getJSONObject(y), "SerialNoStart");
						String end = Common.getString(tempJson.getJSONObject(y),
								"SerialNoEnd");
						String Type = Common.getString(
								tempJson.getJSONObject(y), "Type").trim();
						String IsActive = Common.getString(
								tempJson.getJSONObject(y), "IsActive").trim();
						if (checkType.equalsIgnoreCase("NM")
								&& Type.equalsIgnoreCase("NM")
								&& IsActive.equalsIgnoreCase("true")) {
							equipmentSerialRangeTemp.add(start.trim() + "-"
									+ end.trim());
							availableJsonArray.put(tempJson.getJSONObject(y));
						} else if (checkType.equalsIgnoreCase("PM")
								&& (Type.equalsIgnoreCase("") || Type
										.equalsIgnoreCase("null"))
								&& IsActive.equalsIgnoreCase("true")) {
							equipmentSerialRangeTemp.add(start.trim() + "-"
									+ end.trim());
							availableJsonArray.put(tempJson.getJSONObject(y));
						}
					}
					if (availableJsonArray.length() > 0)
						newCategoriesAllServiceChecks.put(availableJsonArray);
				}
				if (equipmentSerialRangeTemp.size() > 0) {
					// Dedupes before range detection. Duplicate ranges, such as "100-199" repeated
					// across groups, become a single candidate.
					uniqueRangeList = removeDuplicateValues(equipmentSerialRangeTemp);
					ArrayList<SerialRangeDetails> serialRangeDetailsCat = SerialRangeChecker
							.GetRangeDetails(uniqueRangeList);
					serialRangeDetails = SerialRangeChecker.getRangeIndexNew(
							serialno.trim(), serialRangeDetailsCat);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return serialRangeDetails;
	}

	/**
	 * Copies the strings into a HashSet and back into a new ArrayList. Each value ends up once, in
	 * the set's iteration order rather than the input order. If anything throws, the original
	 * list, duplicates included, is returned.
	 */
	private static List<String> removeDuplicateValues(List<String> list) {
		try {
			List<String> uniqueList = new ArrayList<String>();
			Set<String> uniqueSet = new HashSet<String>();
			uniqueSet.addAll(list);
			uniqueList.addAll(uniqueSet);
			return uniqueList;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Lists active PM checks whose TaskCategory equals category (ignoring case), excluding
	 * Boral-flagged entries. Groups are taken first from the owner's file, then from the model's
	 * file, both in the plain service-checks folder. For any checkType other than PM, or a null
	 * category, no entry matches and the result is "[]".
	 */
	public static String getServiceChecksCategories(String owner,
			String equipmentType, String serialno, String checkType,
			String category) {
		try {
			JSONArray categoriesChedkJson = new JSONArray();
			JSONArray serviceChecksJsonFromFile;
			String equipmentFileName = owner.trim() + ".txt";
			// The parameter is reused to hold the model file name. From here on it is no longer
			// the bare model name.
			equipmentType = equipmentType.trim() + ".txt";
			JSONArray serviceChecksJsonFromModel = new JSONArray();
			JSONArray checkList = new JSONArray();
			serviceChecksJsonFromModel = new JSONArray();
			serviceChecksJsonFromModel = FileUtil.readJsonFile(
					SdCardFilePaths.FOLDER_PATH_SERVICECHECKS, equipmentType);
			serviceChecksJsonFromFile = new JSONArray();
			serviceChecksJsonFromFile = FileUtil.readJsonFile(
					SdCardFilePaths.FOLDER_PATH_SERVICECHECKS,
					equipmentFileName);
			// The owner's groups are appended before the model's, so callers see the owner's
			// entries first.
			if (serviceChecksJsonFromFile.length() > 0) {
				serviceChecksJsonFromFile = serviceChecksJsonFromFile
						.getJSONArray(0);
				for (int x = 0; x < serviceChecksJsonFromFile.length(); x++) {
					JSONArray availableJsonArray = new JSONArray();
					JSONArray tempJson = new JSONArray();
					tempJson = serviceChecksJsonFromFile.getJSONArray(x);
					for (int y = 0; y < tempJson.length(); y++) {
						String Type = Common.getString(
								tempJson.getJSONObject(y), "Type").trim();
						String IsActive = Common.getString(
								tempJson.getJSONObject(y), "IsActive").trim();
						String IsBoralChecks = Common.getString(
								tempJson.getJSONObject(y), "IsBoralChecks")
								.trim();
						String TaskCategory = Common.getString(
								tempJson.getJSONObject(y), "TaskCategory")
								.trim();
						if (checkType.equalsIgnoreCase("PM")
								&& (Type.equalsIgnoreCase("") || Type
										.equalsIgnoreCase("null"))
								&& IsActive.equalsIgnoreCase("true")
								&& !IsBoralChecks.equalsIgnoreCase("true")
								&& TaskCategory.equalsIgnoreCase(category)) {
							availableJsonArray.put(tempJson.getJSONObject(y));
						}
					}
					if (availableJsonArray.length() > 0)
						categoriesChedkJson.put(availableJsonArray);
				}
			}
			// The model's groups follow the owner's. Nothing is deduplicated, so a check present
			// in both files appears twice.
			if (serviceChecksJsonFromModel.length() > 0)
				for (int x = 0; x < serviceChecksJsonFromModel.getJSONArray(0)
						.length(); x++) {
					JSONArray availableJsonArray = new JSONArray();
					JSONArray tempJson = new JSONArray();
					tempJson = serviceChecksJsonFromModel.getJSONArray(0)
							.getJSONArray(x);
					for (int y = 0; y < tempJson.length(); y++) {
						String Type = Common.getString(
								tempJson.getJSONObject(y), "Type").trim();
						String IsActive = Common.getString(
								tempJson.getJSONObject(y), "IsActive").trim();
						String IsBoralChecks = Common.getString(
								tempJson.getJSONObject(y), "IsBoralChecks")
								.trim();
						String TaskCategory = Common.getString(
								tempJson.getJSONObject(y), "TaskCategory")
								.trim();
						if (checkType.equalsIgnoreCase("PM")
								&& (Type.equalsIgnoreCase("") || Type
										.equalsIgnoreCase("null"))
								&& IsActive.equalsIgnoreCase("true")
								&& !IsBoralChecks.equalsIgnoreCase("true")
								&& TaskCategory.equalsIgnoreCase(category)) {
							availableJsonArray.put(tempJson.getJSONObject(y));
						}
					}
					if (availableJsonArray.length() > 0)
						categoriesChedkJson.put(availableJsonArray);
				}
			return categoriesChedkJson.toString();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return "[]";
	}

	/**
	 * Like getServiceChecksCategories, but with no IsBoralChecks exclusion, and with a third
	 * source: the model's file in the Boral folder. Groups are appended owner first, then model,
	 * then Boral model, each filtered to active PM entries whose TaskCategory matches category.
	 */
	public static String getServiceChecksCategoriesForBoral(String owner,
			String equipmentType, String serialno, String checkType,
			String category) {
		try {
			JSONArray categoriesChedkJsonNew = new JSONArray();
			JSONArray serviceChecksJsonFromFile;
			String equipmentFileName = owner.trim() + ".txt";
			equipmentType = equipmentType.trim() + ".txt";
			JSONArray serviceChecksJsonFromModel = new JSONArray();
			JSONArray serviceChecksJsonFromSdCard = new JSONArray();
			JSONArray checkList = new JSONArray();
			serviceChecksJsonFromModel = new JSONArray();
			serviceChecksJsonFromModel = FileUtil.readJsonFile(
					SdCardFilePaths.FOLDER_PATH_SERVICECHECKS, equipmentType);
			// The same model file name is looked up in the Boral folder. Its groups are merged
			// last.
			serviceChecksJsonFromSdCard = FileUtil.readJsonFile(
					SdCardFilePaths.FOLDER_PATH_BORAL_SERVICECHECKS,
					equipmentType);
			serviceChecksJsonFromFile = new JSONArray();
			serviceChecksJsonFromFile = FileUtil.readJsonFile(
					SdCardFilePaths.FOLDER_PATH_SERVICECHECKS,
					equipmentFileName);
			if (serviceChecksJsonFromFile.length() > 0) {
				serviceChecksJsonFromFile = serviceChecksJsonFromFile
						.getJSONArray(0);
				for (int x = 0; x < serviceChecksJsonFromFile.length(); x++) {
					JSONArray availableJsonArray = new JSONArray();
					JSONArray tempJson = new JSONArray();
					tempJson = serviceChecksJsonFromFile.getJSONArray(x);
					for (int y = 0; y < tempJson.length(); y++) {
						String Type = Common.getString(
								tempJson.getJSONObject(y), "Type").trim();
						String IsActive = Common.getString(
								tempJson.getJSONObject(y), "IsActive").trim();
						String IsBoralChecks = Common.getString(
								tempJson.getJSONObject(y), "IsBoralChecks")
								.trim();
						String TaskCategory = Common.getString(
								tempJson.getJSONObject(y), "TaskCategory")
								.trim();
						// IsBoralChecks is read but not tested, so Boral-flagged entries are kept
						// here.
						if (checkType.equalsIgnoreCase("PM")
								&& (Type.equalsIgnoreCase("") || Type
										.equalsIgnoreCase("null"))
								&& IsActive.equalsIgnoreCase("true")
								&& TaskCategory.equalsIgnoreCase(category)) {
							availableJsonArray.put(tempJson.getJSONObject(y));
						}
					}
					if (availableJsonArray.length() > 0)
						categoriesChedkJsonNew.put(availableJsonArray);
				}
			}
			if (serviceChecksJsonFromModel.length() > 0)
				for (int x = 0; x < serviceChecksJsonFromModel.getJSONArray(0)
						.length(); x++) {
					JSONArray availableJsonArray = new JSONArray();
					JSONArray tempJson = new JSONArray();
					tempJson = serviceChecksJsonFromModel.getJSONArray(0)
							.getJSONArray(x);
					for (int y = 0; y < tempJson.length(); y++) {
						String Type = Common.getString(
								tempJson.getJSONObject(y), "Type").trim();
						String IsActive = Common.getString(
								tempJson.getJSONObject(y), "IsActive").trim();
						String IsBoralChecks = Common.getString(
								tempJson.getJSONObject(y), "IsBoralChecks")
								.trim();
						String TaskCategory = Common.getString(
								tempJson.getJSONObject(y), "TaskCategory")
								.trim();
						if (checkType.equalsIgnoreCase("PM")
								&& (Type.equalsIgnoreCase("") || Type
										.equalsIgnoreCase("null"))
								&& IsActive.equalsIgnoreCase("true")
								&& TaskCategory.equalsIgnoreCase(category)) {
							availableJsonArray.put(tempJson.getJSONObject(y));
						}
					}
					if (availableJsonArray.length() > 0)
						categoriesChedkJsonNew.put(availableJsonArray);
				}
			// The third source is handled identically to the other two and appended after them.
			if (serviceChecksJsonFromSdCard.length() > 0)
				for (int x = 0; x < serviceChecksJsonFromSdCard
						.getJSONArray(0).length(); x++) {
					JSONArray availableJsonArray = new JSONArray();
					JSONArray tempJson = new JSONArray();
					tempJson = serviceChecksJsonFromSdCard.getJSONArray(0)
							.getJSONArray(x);
					for (int y = 0; y < tempJson.length(); y++) {
						String Type = Common.getString(
								tempJson.getJSONObject(y), "Type").trim();
						String IsActive = Common.getString(
								tempJson.getJSONObject(y), "IsActive").trim();
						String IsBoralChecks = Common.getString(
								tempJson.getJSONObject(y), "IsBoralChecks")
								.trim();
						String TaskCategory = Common.getString(
								tempJson.getJSONObject(y), "TaskCategory")
								.trim();
						if (checkType.equalsIgnoreCase("PM")
								&& (Type.equalsIgnoreCase("") || Type
										.equalsIgnoreCase("null"))
								&& IsActive.equalsIgnoreCase("true")
								&& TaskCategory.equalsIgnoreCase(category)) {
							availableJsonArray.put(tempJson.getJSONObject(y));
						}
					}
					if (availableJsonArray.length() > 0)
						categoriesChedkJsonNew.put(availableJsonArray);
				}
			return categoriesChedkJsonNew.toString();

		} catch (Throwable e) {
			e.printStackTrace();
		}
		return "[]";
	}

	/**
	 * Returns the question groups for one Category/TaskCategory pair, narrowed to the serial range
	 * picked for serialno. Entries come from the model file, the owner file and, when flag is set,
	 * the model's Boral-folder file. checkType is not a parameter: every source uses the PM-style
	 * Type test. It rebuilds both static fields itself, then filters them in the same call.
	 */
	public static String getQuestions(String owner, String equipmentType,
			String serialno, String category, String taskCategory,
			String getCategoriesFromChild, boolean flag) {
		SerialRangeDetails details = new SerialRangeDetails();
		try {
			newCategoriesAllServiceChecks = new JSONArray();
			String equipmentFileName = equipmentType.trim() + ".txt";
			// The parameter is reused to hold the owner's file name, with ".txt" appended after
			// trimming.
			owner = owner.trim() + ".txt";
			JSONArray serviceChecksJsonBoral;
			JSONArray serviceChecksJson = new JSONArray();
			JSONArray serviceChecksJsonFromFile;
			JSONArray serviceChecksJsonFromModel = new JSONArray();
			serviceChecksJsonFromModel = FileUtil.readJsonFile(
					SdCardFilePaths.FOLDER_PATH_SERVICECHECKS, equipmentFileName);
			serviceChecksJsonFromFile = new JSONArray();
			serviceChecksJsonFromFile = FileUtil.readJsonFile(
					SdCardFilePaths.FOLDER_PATH_SERVICECHECKS, owner);
			// Without flag, the third source is the empty serviceChecksJson array, so its loop
			// below never runs.
			if (flag)
				serviceChecksJsonBoral = FileUtil.readJsonFile(
						SdCardFilePaths.FOLDER_PATH_BORAL_SERVICECHECKS,
						equipmentFileName);
			else
				serviceChecksJsonBoral = serviceChecksJson;
			List<String> equipmentSerialRangeTemp = new ArrayList<String>();
			// Reset here, because the filtering pass at the end reads only what this call
			// collects.
			uniqueRangeList = new ArrayList<String>();
			if (serviceChecksJsonFromModel.length() > 0) {
				serviceChecksJsonFromModel = serviceChecksJsonFromModel
						.getJSONArray(0);
				for (int x = 0; x < serviceChecksJsonFromModel.length(); x++) {
					JSONArray availableJsonArray = new JSONArray();
					JSONArray tempJsonArr = new JSONArray();
					tempJsonArr = serviceChecksJsonFromModel.getJSONArray(x);
					for (int y = 0; y < tempJsonArr.length(); y++) {
						String start = Common.getString(
								tempJsonArr.getJSONObject(y), "SerialNoStart");
						String end = Common.getString(
								tempJsonArr.getJSONObject(y), "SerialNoEnd");
						String Type = Common.getString(
								tempJsonArr.getJSONObject(y), "Type").trim();
						String IsActive = Common.getString(
								tempJsonArr.getJSONObject(y), "IsActive").trim();
						String Category = Common.getString(
								tempJsonArr.getJSONObject(y), "Category")
								.trim();
						String TaskCategory = Common.getString(
								tempJsonArr.getJSONObject(y), "TaskCategory")
								.trim();
						// Besides Type and IsActive, both Category and TaskCategory must match,
						// ignoring case, after trimming. This means the later pass need not
						// re-check them.
						if ((Type.equalsIgnoreCase("") || Type
								.equalsIgnoreCase("null"))
								&& IsActive.equalsIgnoreCase("true")
								&& Category.equalsIgnoreCase(category)
								&& TaskCategory.equalsIgnoreCase(taskCategory)) {
							equipmentSerialRangeTemp.add(start.trim() + "-"
									+ end.trim());
							availableJsonArray.put(tempJsonArr.getJSONObject(y));
						}
					}
					if (availableJsonArray.length() > 0)
						newCategoriesAllServiceChecks.put(availableJsonArray);
				}
			}
			// Owner entries go into the same pool and range list as the model entries, so a range
			// found only in the owner file can still be chosen.
			if (serviceChecksJsonFromFile.length() > 0) {
				serviceChecksJsonFromFile = serviceChecksJsonFromFile
						.getJSONArray(0);
				for (int x = 0; x < serviceChecksJsonFromFile.length(); x++) {
					JSONArray availableJsonArray = new JSONArray();
					JSONArray tempJsonArr = new JSONArray();
					tempJsonArr = serviceChecksJsonFromFile.getJSONArray(x);
					for (int y = 0; y < tempJsonArr.length(); y++) {
						String start = Common.getString(
								tempJsonArr.getJSONObject(y), "SerialNoStart");
						String end = Common.getString(
								tempJsonArr.getJSONObject(y), "SerialNoEnd");
						String Type = Common.getString(
								tempJsonArr.getJSONObject(y), "Type").trim();
						String IsActive = Common.getString(
								tempJsonArr.getJSONObject(y), "IsActive").trim();
						String Category = Common.getString(
								tempJsonArr.getJSONObject(y), "Category")
								.trim();
						String TaskCategory = Common.getString(
								tempJsonArr.getJSONObject(y), "TaskCategory")
								.trim();
						if ((Type.equalsIgnoreCase("") || Type
								.equalsIgnoreCase("null"))
								&& IsActive.equalsIgnoreCase("true")
								&& Category.equalsIgnoreCase(category)
								&& TaskCategory.equalsIgnoreCase(taskCategory)) {
							equipmentSerialRangeTemp.add(start.trim() + "-"
									+ end.trim());
							availableJsonArray.put(tempJsonArr.getJSONObject(y));
						}
					}
					if (availableJsonArray.length() > 0)
						newCategoriesAllServiceChecks.put(availableJsonArray);
				}
			}
			if (serviceChecksJsonBoral.length() > 0) {
				// The variable is reused for the Boral groups. Its earlier owner contents were
				// already consumed by the loop above.
				serviceChecksJsonFromFile = new JSONArray();
				serviceChecksJsonFromFile = serviceChecksJsonBoral
						.getJSONArray(0);
				for (int x = 0; x < serviceChecksJsonFromFile.length(); x++) {
					JSONArray availableJsonArray = new JSONArray();
					JSONArray tempJsonArr = new JSONArray();
					tempJsonArr = serviceChecksJsonFromFile.getJSONArray(x);
					for (int y = 0; y < tempJsonArr.length(); y++) {
						String start = Common.getString(
								tempJsonArr.getJSONObject(y), "SerialNoStart");
						String end = Common.getString(
								tempJsonArr.getJSONObject(y), "SerialNoEnd");
						String Type = Common.getString(
								tempJsonArr.getJSONObject(y), "Type").trim();
						String IsActive = Common.getString(
								tempJsonArr.getJSONObject(y), "IsActive").trim();
						String Category = Common.getString(
								tempJsonArr.getJSONObject(y), "Category")
								.trim();
						String TaskCategory = Common.getString(
								tempJsonArr.getJSONObject(y), "TaskCategory")
								.trim();
						if ((Type.equalsIgnoreCase("") || Type
								.equalsIgnoreCase("null"))
								&& IsActive.equalsIgnoreCase("true")
								&& Category.equalsIgnoreCase(category)
								&& TaskCategory.equalsIgnoreCase(taskCategory)) {
							equipmentSerialRangeTemp.add(start.trim() + "-"
									+ end.trim());
							availableJsonArray.put(tempJsonArr.getJSONObject(y));
						}
					}
					if (availableJsonArray.length() > 0)
						newCategoriesAllServiceChecks.put(availableJsonArray);
				}
			}
			// Ranges from all sources are merged and deduplicated together. A serial number is
			// therefore matched against the union of the model's, owner's and, with flag, Boral
			// ranges.
			if (equipmentSerialRangeTemp.size() > 0) {
				uniqueRangeList = removeDuplicateValues(equipmentSerialRangeTemp);
				ArrayList<SerialRangeDetails> serialRangeDetailsCat = SerialRangeChecker
						.GetRangeDetails(uniqueRangeList);
				details = SerialRangeChecker.getRangeIndexNew(serialno.trim(),
						serialRangeDetailsCat);
			}
			JSONArray jsonArray = new JSONArray();
			// Unlike getServiceChecksJson, there is no fallback here: with no start or end, the
			// empty jsonArray is returned as "[]".
			if ((details.getStr_SerialStart() != null)
					&& (details.getStr_SerialEnd() != null)) {
				int index = details.getInt_OldArrayIndex();
				if (newCategoriesAllServiceChecks.length() > 0) {
					// keep only the questions whose serial range is the one
					// that contains the serial number
					for (int x = 0; x < newCategoriesAllServiceChecks.length(); x++) {
						JSONArray availableJsonArray = new JSONArray();
						JSONArray tempJsonArr = new JSONArray();
						tempJsonArr = newCategoriesAllServiceChecks
								.getJSONArray(x);
						for (int y = 0; y < tempJsonArr.length(); y++) {

							String start = Common.getString(
									tempJsonArr.getJSONObject(y),
									"SerialNoStart");
							String end = Common.getString(
									tempJsonArr.getJSONObject(y), "SerialNoEnd");
							String Type = Common
									.getString(tempJsonArr.getJSONObject(y),
											"Type").trim();
							String IsActive = Common.getString(
									tempJsonArr.getJSONObject(y), "IsActive")
									.trim();
							// Type and IsActive are tested again, and always pass for pooled
							// entries. Only the range comparison actually narrows the pool.
							if ((Type.equalsIgnoreCase("") || Type
									.equalsIgnoreCase("null"))
									&& IsActive.equalsIgnoreCase("true")) {
								String range = start.trim() + "-" + end.trim();
								if (uniqueRangeList.size() > index) {
									if (uniqueRangeList.get(index)
											.equalsIgnoreCase(range)) {
										availableJsonArray.put(tempJsonArr
												.getJSONObject(y));
									}
								}
							}
						}
						if (availableJsonArray.length() > 0)
							jsonArray.put(availableJsonArray);
					}
				}
			}
			// Empty groups were dropped above, so an empty result serialises as "[]".
			return jsonArray.toString();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return "[]";
	}

	/**
	 * Returns the owner's active, non-Boral PM checks from the plain service-checks folder, with
	 * no model data or serial filtering. Any failure gives "[]".
	 */
	public static String getDefaultServiceChecks(String Owner) {
		try {
			return getServiceChecksFromEquipment(Owner, "PM").toString();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return "[]";
	}

	/**
	 * Runs exactly the same lookup as getDefaultServiceChecks, so both return identical text for
	 * the same owner.
	 */
	public static String getDefaultCategories(String Owner) {
		try {
			return getServiceChecksFromEquipment(Owner, "PM").toString();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return "[]";
	}
}
