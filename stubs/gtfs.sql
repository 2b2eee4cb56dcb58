-- Stand-in for the city's GTFS database (gtfs_milan.db), which cannot be had here: a few stops
-- around the Duomo, one tram, one bus and one metro line, departures all day long.
CREATE TABLE stops (stop_id TEXT PRIMARY KEY, stop_code TEXT, stop_name TEXT, stop_desc TEXT,
    stop_lat REAL, stop_lon REAL, routes TEXT);
CREATE TABLE routes (route_id TEXT PRIMARY KEY, agency_id TEXT, route_short_name TEXT,
    route_long_name TEXT, route_type INTEGER);
CREATE TABLE trips (route_id TEXT, service_id TEXT, trip_id TEXT PRIMARY KEY, trip_headsign TEXT,
    shape_id TEXT);
CREATE TABLE stop_times (trip_id TEXT, arrival_time TEXT, departure_time TEXT, stop_id TEXT,
    stop_sequence INTEGER);
CREATE TABLE shapes (shape_id TEXT, shape_pt_lat REAL, shape_pt_lon REAL, shape_pt_sequence INTEGER);

INSERT INTO stops VALUES
    ('12101', '12101', 'Cordusio', 'P.za Cordusio', 45.46545, 9.18600, '1'),
    ('12102', '12102', 'P.za della Scala', 'Via Manzoni', 45.46750, 9.19030, '1'),
    ('12201', '12201', 'Sant''Ambrogio', 'P.za Sant''Ambrogio', 45.46203, 9.17588, '54'),
    ('12202', '12202', 'Via Torino', 'Via Torino - Carrobbio', 45.46070, 9.18230, '54'),
    ('12203', '12203', 'P.za Duomo', 'Via Mazzini', 45.46330, 9.18980, '1,54'),
    ('M1-CO', 'M1-CO', 'Cordusio M1', 'Metro Cordusio', 45.46530, 9.18640, 'M1'),
    ('M1-DU', 'M1-DU', 'Duomo M1', 'Metro Duomo', 45.46413, 9.18982, 'M1'),
    ('M1-SB', 'M1-SB', 'San Babila M1', 'Metro San Babila', 45.46640, 9.19800, 'M1');

INSERT INTO routes VALUES
    ('R1', 'ATM', '1', 'Greco - Roserio', 0),
    ('R54', 'ATM', '54', 'Sant''Ambrogio - Lambrate', 3),
    ('RM1', 'ATM', 'M1', 'Sesto FS - Rho Fiera', 1);

-- directions (headsign, minutes added to the 12-minute grid) and their stops in order
CREATE TEMP TABLE dirs (route_id TEXT, dir INTEGER, headsign TEXT, shift INTEGER);
INSERT INTO dirs VALUES
    ('R1', 0, 'Greco', 0), ('R1', 1, 'Roserio', 3),
    ('R54', 0, 'Lambrate', 5), ('R54', 1, 'Sant''Ambrogio', 8),
    ('RM1', 0, 'Sesto FS', 9), ('RM1', 1, 'Rho Fiera', 11);
CREATE TEMP TABLE pattern (route_id TEXT, dir INTEGER, stop_id TEXT, seq INTEGER);
INSERT INTO pattern VALUES
    ('R1', 0, '12101', 1), ('R1', 0, '12203', 2), ('R1', 0, '12102', 3),
    ('R1', 1, '12102', 1), ('R1', 1, '12203', 2), ('R1', 1, '12101', 3),
    ('R54', 0, '12201', 1), ('R54', 0, '12202', 2), ('R54', 0, '12203', 3),
    ('R54', 1, '12203', 1), ('R54', 1, '12202', 2), ('R54', 1, '12201', 3),
    ('RM1', 0, 'M1-CO', 1), ('RM1', 0, 'M1-DU', 2), ('RM1', 0, 'M1-SB', 3),
    ('RM1', 1, 'M1-SB', 1), ('RM1', 1, 'M1-DU', 2), ('RM1', 1, 'M1-CO', 3);

-- one trip every 12 minutes per direction from 00:00 to past 24:00 (GTFS times may pass 24h)
CREATE TEMP TABLE runs (trip_id TEXT, route_id TEXT, dir INTEGER, start INTEGER);
WITH RECURSIVE grid(m) AS (SELECT 0 UNION ALL SELECT m + 12 FROM grid WHERE m < 1488)
INSERT INTO runs
SELECT printf('%s_%d_%02d%02d', d.route_id, d.dir, (g.m + d.shift) / 60, (g.m + d.shift) % 60),
    d.route_id, d.dir, g.m + d.shift
FROM dirs d, grid g;

INSERT INTO trips
SELECT r.route_id, 'WEEK', r.trip_id, d.headsign, r.route_id || '_' || r.dir
FROM runs r JOIN dirs d ON d.route_id = r.route_id AND d.dir = r.dir;

INSERT INTO stop_times
SELECT trip_id, time, time, stop_id, seq FROM (
    SELECT r.trip_id, p.stop_id, p.seq, printf('%02d:%02d:00', (r.start + p.seq * 2 - 2) / 60,
        (r.start + p.seq * 2 - 2) % 60) AS time
    FROM runs r JOIN pattern p ON p.route_id = r.route_id AND p.dir = r.dir
);

INSERT INTO shapes
SELECT p.route_id || '_' || p.dir, s.stop_lat, s.stop_lon, p.seq
FROM pattern p JOIN stops s ON s.stop_id = p.stop_id;
