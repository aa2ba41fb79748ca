package stubs.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the backend's fibre coverage services (the real server and its address registry can't be had): a small
 * address registry (streets by postal code, their buildings with doors and floors, each building's place and whether
 * fibre reaches it). The coverage check looks addresses up in it (by postal code, street, door, building, or around a
 * point of the map) and asks for a home's eligibility, which follows its building's fibre.
 */
public final class CoverageArea implements BackendServer.Area {

    /** Radius in metres of the map search around a point. */
    static final int RADIUS = 500;

    private static final class Street {
        final String id, type, name, postalCode, extension, city;

        Street(String id, String type, String name, String postalCode, String extension, String city) {
            this.id = id;
            this.type = type;
            this.name = name;
            this.postalCode = postalCode;
            this.extension = extension;
            this.city = city;
        }
    }

    private static final class Building {
        final String id;
        final Street street;
        final String door;
        final double latitude, longitude;
        final String[] floors;
        boolean fibre;
        /** The eligibility code of its fibre: FTTH, or FTTH_STORE where the online store sells it (reference data names its page). */
        String code = "FTTH";

        Building(String id, Street street, String door, double latitude, double longitude, boolean fibre, String... floors) {
            this.id = id;
            this.street = street;
            this.door = door;
            this.latitude = latitude;
            this.longitude = longitude;
            this.fibre = fibre;
            this.floors = floors;
        }
    }

    private final List<Street> streets = new ArrayList<>();
    private final List<Building> buildings = new ArrayList<>();
    /** Each eligibility asked: "uaid phone -> key". */
    public final List<String> checks = new CopyOnWriteArrayList<>();

    public CoverageArea() {
        Street flores = street("40001", "Rua ", "das Flores", "1200", "195", "Lisboa");
        Street travessa = street("40002", "Travessa ", "das Flores", "1200", "196", "Lisboa");
        Street alecrim = street("40003", "Rua ", "do Alecrim", "1200", "017", "Lisboa");
        buildings.add(new Building("50001", flores, "12", 38.71050, -9.14310, true, "1 Esq", "1 Dto", "2 Esq"));
        buildings.add(new Building("50002", flores, "14", 38.71060, -9.14290, false, "R/C", "1"));
        buildings.add(new Building("50003", travessa, "3", 38.71080, -9.14350, false, "1"));
        buildings.add(new Building("50004", alecrim, "5", 38.70830, -9.14320, true, "1", "2"));
        buildings.get(3).code = "FTTH_STORE";
    }

    private Street street(String id, String type, String name, String postalCode, String extension, String city) {
        Street street = new Street(id, type, name, postalCode, extension, city);
        streets.add(street);
        return street;
    }

    /** Brings fibre to (or takes it from) the building at this door of the street named so (e.g. "Rua das Flores"). */
    public synchronized void setFibre(String street, String door, boolean fibre) {
        for (Building building : buildings) {
            if ((building.street.type + building.street.name).equals(street) && building.door.equals(door)) {
                building.fibre = fibre;
            }
        }
    }

    @Override
    public synchronized Map<String, Object> answer(String path, Map<String, String> params, BackendServer.Account account) {
        switch (path) {
            case "RESTv2/getliststreetbypostalcode.json":
                return BackendServer.status(BackendServer.OK, "addresses",
                        streets(params.get("PostalCode"), params.get("PostalCodeExtension"), params.get("AddressDesc")));
            case "RESTv2/getlistdoorbystreet.json": {
                List<Object> found = new ArrayList<>();
                for (Building building : buildings) {
                    if (building.street.id.equals(params.get("StreetID"))) {
                        found.add(BackendServer.map("addresses", List.of(door(building)), "uas", homes(building)));
                    }
                }
                return BackendServer.status(BackendServer.OK, "buildings", found);
            }
            case "RESTv2/getfixedbuildingaddress.json": {
                Building building = building(params.get("BuildingId"));
                return building == null ? BackendServer.status(3)
                        : BackendServer.status(BackendServer.OK, "addresses", List.of(door(building)), "uas", homes(building));
            }
            case "RESTv2/getfixedeligibilityaddresses.json":
                return around(params.get("Latitude"), params.get("Longitude"));
            case "RESTv2/getserviceeligibility.json":
                return eligibility(params.get("Uaid"), params.get("PhoneNumber"));
            default:
                return changeAddress(path, params);
        }
    }

    private List<Object> streets(String postalCode, String extension, String description) {
        List<Object> found = new ArrayList<>();
        for (Street street : streets) {
            if (!street.postalCode.equals(postalCode) || extension != null && !street.extension.equals(extension)
                    || description != null && !(street.type + street.name).toLowerCase(Locale.ROOT)
                            .contains(description.toLowerCase(Locale.ROOT))) {
                continue;
            }
            found.add(BackendServer.map("streetId", street.id, "streetType", street.type, "streetDesc", street.name,
                    "postalCode", street.postalCode, "postalCodeExtension", street.extension,
                    "municipality", street.city, "local", street.city, "localPostal", street.city));
        }
        return found;
    }

    private Building building(String id) {
        for (Building building : buildings) {
            if (building.id.equals(id)) {
                return building;
            }
        }
        return null;
    }

    private static Map<String, Object> door(Building building) {
        Street street = building.street;
        return BackendServer.map("addressID", street.id + "-" + building.door, "buildingID", building.id,
                "doorID", building.id + "-" + building.door, "doorDescription", building.door,
                "streetType", street.type, "streetDescription", street.name, "postalCode", street.postalCode,
                "postalCodeExtension", street.extension, "city", street.city);
    }

    /** The homes (one per floor) of a building; a home's UAID is the building's id and the floor's index. */
    private static List<Object> homes(Building building) {
        List<Object> homes = new ArrayList<>();
        for (int i = 0; i < building.floors.length; i++) {
            homes.add(BackendServer.map("UAID", building.id + "0" + (i + 1), "UADescription", "",
                    "floor", building.floors[i], "door", building.door, "doorId", building.id + "-" + building.door,
                    "ftthEligible", building.fibre, "ftthEligibleCode", building.fibre ? building.code : "NONE"));
        }
        return homes;
    }

    /** The buildings with fibre within {@link #RADIUS} of the point, as installation addresses. */
    private Map<String, Object> around(String latitude, String longitude) {
        double lat, lng;
        try {
            lat = Double.parseDouble(latitude);
            lng = Double.parseDouble(longitude);
        } catch (RuntimeException e) {
            return BackendServer.status(3);
        }
        List<Object> found = new ArrayList<>();
        for (Building building : buildings) {
            if (!building.fibre || metres(lat, lng, building.latitude, building.longitude) > RADIUS) {
                continue;
            }
            Street street = building.street;
            found.add(BackendServer.map("installationAddress", street.type + street.name + " " + building.door + ", "
                            + street.postalCode + "-" + street.extension + " " + street.city,
                    "latitude", String.valueOf(building.latitude), "longitude", String.valueOf(building.longitude),
                    "status", "1", "streetId", street.id, "streetType", street.type, "street", street.name,
                    "door", building.door, "buildingId", building.id, "postalCode", street.postalCode,
                    "postalCodeExtension", street.extension, "municipality", street.city));
        }
        return BackendServer.status(BackendServer.OK, "radius", RADIUS, "addresses", found);
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** A home's eligibility follows its building's fibre; an unknown home is an error. */
    private Map<String, Object> eligibility(String uaid, String phone) {
        for (Building building : buildings) {
            if (uaid != null && uaid.startsWith(building.id) && uaid.length() > building.id.length()) {
                int floor = Integer.parseInt(uaid.substring(building.id.length())) - 1;
                if (floor < 0 || floor >= building.floors.length) {
                    break;
                }
                String key = building.fibre ? "ftth" : "noteligible";
                checks.add(uaid + " " + phone + " -> " + key);
                return BackendServer.status(BackendServer.OK, "key", key, "ftthEligibility",
                        BackendServer.map("eligible", building.fibre, "eligibilityCode", building.fibre ? building.code : "NONE"));
            }
        }
        return BackendServer.status(3);
    }

    /** The registered address of the account: null until a change of address; then "uaid address". */
    public String address;

    /**
     * The change of address's MVA services (eligibility/...): the registry's streets, doors, floors and the buildings
     * around a point, and the change itself, which records the new home when fibre reaches its building; a home without
     * fibre is refused with the outcome the app shows, an unknown home is an error; neither changes anything.
     */
    private Map<String, Object> changeAddress(String path, Map<String, String> params) {
        if (path.startsWith("mva/eligibility/doors/")) {
            String streetId = path.substring("mva/eligibility/doors/".length());
            List<Object> doors = new ArrayList<>();
            for (Building building : buildings) {
                if (building.street.id.equals(streetId)) {
                    doors.add(eligibilityDoor(building));
                }
            }
            return BackendServer.status(BackendServer.OK, "doors", doors);
        }
        switch (path) {
            case "mva/eligibility/streets":
                return BackendServer.status(BackendServer.OK, "addresses", streets(params.get("postalCode"),
                        blankToNull(params.get("postalCodeExtension")), blankToNull(params.get("addressDesc"))));
            case "mva/eligibility/buildings": {
                Building building = building(params.get("buildingId"));
                return building == null ? BackendServer.status(3)
                        : BackendServer.status(BackendServer.OK, "doors", List.of(eligibilityDoor(building)));
            }
            case "mva/eligibility/fractions": {
                Building building = building(params.get("buildingId"));
                if (building == null || !building.door.equals(params.get("doorDescription"))) {
                    return BackendServer.status(3);
                }
                List<Object> fractions = new ArrayList<>();
                for (int i = 0; i < building.floors.length; i++) {
                    fractions.add(BackendServer.map("uaId", building.id + "0" + (i + 1), "floor", building.floors[i], "uaDesc", ""));
                }
                return BackendServer.status(BackendServer.OK, "fractions", fractions);
            }
            case "mva/eligibility/addresses": {
                double lat, lng;
                try {
                    lat = Double.parseDouble(params.get("latitude"));
                    lng = Double.parseDouble(params.get("longitude"));
                } catch (RuntimeException e) {
                    return BackendServer.status(3);
                }
                List<Object> found = new ArrayList<>();
                for (Building building : buildings) {
                    if (metres(lat, lng, building.latitude, building.longitude) <= RADIUS) {
                        Map<String, Object> door = eligibilityDoor(building);
                        found.add(BackendServer.map("buildingId", building.id, "streetType", building.street.type,
                                "street", building.street.name, "door", building.door, "postalCode", building.street.postalCode,
                                "postalCodeExtension", building.street.extension, "postalCity", door.get("postalCity"),
                                "latitude", building.latitude, "longitude", building.longitude));
                    }
                }
                return BackendServer.status(BackendServer.OK, "radius", String.valueOf(RADIUS), "addresses", found);
            }
            case "mva/eligibility/changeaddress": {
                String uaid = params.get("uaid");
                for (Building building : buildings) {
                    if (uaid != null && uaid.length() > building.id.length() && uaid.startsWith(building.id)) {
                        int floor = Integer.parseInt(uaid.substring(building.id.length())) - 1;
                        if (floor < 0 || floor >= building.floors.length) {
                            break;
                        }
                        String level = building.fibre ? "ftth" : "noteligible";
                        Map<String, Object> result = BackendServer.map("type", building.fibre ? "success" : "error",
                                "description", BackendServer.map("i18nKey", "texts.mva10.changeaddress.eligibility.result." + level),
                                "buttons", BillsArea.closeButton());
                        if (!building.fibre) {
                            return BackendServer.status(3, "key", level, "level", level, "operationResult", result);
                        }
                        address = uaid + " " + params.get("address");
                        return BackendServer.status(BackendServer.OK, "key", level, "level", level, "operationResult", result);
                    }
                }
                return BackendServer.status(3);
            }
            default:
                return null;
        }
    }

    private static String blankToNull(String value) {
        return value == null || value.isEmpty() ? null : value;
    }

    private static Map<String, Object> eligibilityDoor(Building building) {
        Street street = building.street;
        return BackendServer.map("streetType", street.type, "streetDescription", street.name, "postalCode", street.postalCode,
                "postalCodeExtension", street.extension, "postalCity", street.city, "doorID", building.id + "-" + building.door,
                "buildingId", building.id, "doorDescription", building.door);
    }
}
