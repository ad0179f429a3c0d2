-- Local database of DatabaseHelper: the user's name and visit count, and the directions of each road.
CREATE TABLE gebruiker (id INTEGER PRIMARY KEY, naam TEXT, bezoeken INTEGER NOT NULL DEFAULT 0);
INSERT INTO gebruiker (id, bezoeken) VALUES (1, 0);
CREATE TABLE richtingen (wegnummer TEXT NOT NULL, richting TEXT NOT NULL);
CREATE INDEX richtingen_weg ON richtingen (wegnummer);
