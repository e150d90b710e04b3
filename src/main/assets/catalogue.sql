CREATE TABLE mapDetails (id INTEGER PRIMARY KEY, title TEXT NOT NULL, description TEXT NOT NULL, images TEXT NOT NULL, packs TEXT NOT NULL);
CREATE TABLE mapDetails2 (id INTEGER PRIMARY KEY, title TEXT NOT NULL, description TEXT NOT NULL, images TEXT NOT NULL, packs TEXT NOT NULL);
CREATE TABLE favorite (id INTEGER PRIMARY KEY);
INSERT INTO mapDetails VALUES (101, 'Cozy Cottage', 'A small wooden house with a furnished living room, kitchen and bedroom.', '1.png,2.png', 'cottage.zip');
INSERT INTO mapDetails VALUES (102, 'Castle Hall', 'A stone castle with a long dining table, thrones and a library.', '1.png,2.png,3.png', 'castle.zip,castle_extras.zip');
INSERT INTO mapDetails2 VALUES (201, 'Modern Kitchen', 'Fridge, oven, sink and cupboards that open.', '1.png,2.png', 'kitchen.zip');
INSERT INTO mapDetails2 VALUES (202, 'Garden Set', 'Benches, a swing, lamps and flower pots for the garden.', '1.png,2.png', 'garden.zip,garden_lamps.zip');
